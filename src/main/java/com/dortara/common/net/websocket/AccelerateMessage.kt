/*
 * Open, mutable holder of three string fields, each defaulting to empty.
 */
package com.dortara.common.net.websocket

open class AccelerateMessage(
    var businessId: String = "",
    var txFee: String = "",
    var price: String = ""
)
