/*
 * Collects the upstream flow through a RegisterAndCreateWalletCollector2 that wraps the given
 * collector with threshold and shard size; invoke suspends until the upstream completes, with one
 * registration attempt per value.
 */
package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RegisterAndCreateWalletTransform2(
    private val flow: Flow<Any>,
    private val service: ShardWalletService,
    private val threshold: Int,
    private val shardSize: Int,
    private val onFailed: (code: Int) -> Unit
) {
    suspend operator fun invoke(collector: FlowCollector<Any>) {
        return flow.collect(
            RegisterAndCreateWalletCollector2(
                collector,
                service,
                threshold,
                shardSize,
                onFailed
            )
        )
    }
}
