/*
 * Collects the upstream flow through a RegisterAndCreateWalletCollector3 wrapping the given
 * collector, so each value attempts a custodian join; invoke returns when upstream completes.
 */
package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RegisterAndCreateWalletTransform3(
    private val flow: Flow<Any>,
    private val service: ShardWalletService,
    private val onFailed: (code: Int) -> Unit
) {
    suspend operator fun invoke(collector: FlowCollector<Any>) {
        return flow.collect(RegisterAndCreateWalletCollector3(collector, service, onFailed))
    }
}
