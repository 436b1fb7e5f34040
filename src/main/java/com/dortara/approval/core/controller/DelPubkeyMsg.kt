package com.dortara.approval.core.controller

/**
 * del_pubkey: the review public key ids to remove.
 */
data class DelPubkeyMsg(
    val pubkeys: List<String> = emptyList()
)
