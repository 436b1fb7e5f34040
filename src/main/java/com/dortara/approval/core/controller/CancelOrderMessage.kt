package com.dortara.approval.core.controller

/**
 * withdraw_cancel: the record whose transactions are cancelled.
 */
data class CancelOrderMessage(
    val recordId: String = ""
)
