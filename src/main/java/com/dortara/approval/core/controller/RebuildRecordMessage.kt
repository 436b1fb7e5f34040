package com.dortara.approval.core.controller

/**
 * resend: the record to build again, with the review key's signature over it and its salt.
 */
data class RebuildRecordMessage(
    val recordId: String = "",
    val sign: String? = null,
    val reviewPubkeyId: String? = null,
    val salt: String? = null
)
