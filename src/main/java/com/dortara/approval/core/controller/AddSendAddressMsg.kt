package com.dortara.approval.core.controller

/**
 * add_sender: the token currency and the address index of its new fee address.
 */
data class AddSendAddressMsg(
    val currency: String = "",
    val addrIndex: Long = 0
)
