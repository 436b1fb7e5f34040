/*
 * Seven string parameters; the amounts are kept as text, not parsed numbers.
 */
package com.dortara.common.net.websocket

data class EosResourceTradeParams(
    val recordId: String,
    val account: String,
    val systemType: String,
    val tradeType: String,
    val cpuAmount: String,
    val netAmount: String,
    val ramAmount: String,
)
