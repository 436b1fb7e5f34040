/*
 * Holds the parameters for staking a resource; the amount is kept as a string.
 */
package com.dortara.common.net.websocket

data class TrxStakeResourceParams(
    val recordId: String,
    val account: String,
    val resourceType: Int,
    val amount: String,
)
