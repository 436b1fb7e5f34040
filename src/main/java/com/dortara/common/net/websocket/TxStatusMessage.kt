/*
 * Reports a transaction's hash, which may be null, along with its status code, block number, fee
 * and time.
 */
package com.dortara.common.net.websocket

data class TxStatusMessage(
    val txHash: String?,
    val txStatus: Int,
    val blockNumber: Int,
    val actualFee: Double,
    val txTime: Long,
)
