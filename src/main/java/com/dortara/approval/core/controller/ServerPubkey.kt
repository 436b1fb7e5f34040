/*
 * Data class pairing a pubkeys string with a sign string, both optional.
 */
package com.dortara.approval.core.controller

data class ServerPubkey(
    val pubkeys:String="",
    val sign:String=""
)
