/*
 * Pairs an id with a status and hash, each possibly null.
 */
package com.dortara.common.net.websocket

data class MsgSyncShardTxStatus(
    val id: String,
    val status: Int?,
    val hash: String?,
)
