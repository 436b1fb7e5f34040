/*
 * Integer codes for a transaction's status, numbered 0 (pending) through 4 (error).
 */
package com.dortara.common.net.websocket

object ShardTxStatus {
    const val STATUS_PENDING = 0
    const val STATUS_TIMEOUT = 1
    const val STATUS_SUCCESS = 2
    const val STATUS_REJECTED = 3
    const val STATUS_ERROR = 4
}
