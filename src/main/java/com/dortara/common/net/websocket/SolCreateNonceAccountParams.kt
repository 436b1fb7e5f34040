/*
 * Holds the parameters for creating a nonce account; targetNonceAccount is optional and defaults
 * to null.
 */
package com.dortara.common.net.websocket

data class SolCreateNonceAccountParams(
    val addressIndex: Long,
    val address: String,
    val amount: String,
    val type: Int,
    val recordId: String,
    val targetNonceAccount: String? = null
)
