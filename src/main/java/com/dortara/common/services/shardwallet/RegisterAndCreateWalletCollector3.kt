/*
 * Emits a fresh placeholder downstream only when service.joinCustodian() returns true; on false it
 * calls onFailed(-1) and the chain stops for that value.
 */
package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.FlowCollector

class RegisterAndCreateWalletCollector3(
    private val downstream: FlowCollector<Any>,
    private val service: ShardWalletService,
    private val onFailed: (code: Int) -> Unit
) :
    FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (service.joinCustodian()) {
            downstream.emit(Any())
        } else {
            onFailed(-1)
        }
    }
}
