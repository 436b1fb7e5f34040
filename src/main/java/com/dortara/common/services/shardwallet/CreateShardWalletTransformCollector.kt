/*
 * Collector that ignores each incoming value and instead runs service.createWallet once per value.
 */
package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.FlowCollector

internal class CreateShardWalletTransformCollector(
    private val wrappedCollector: FlowCollector<Any?>,
    private val service: ShardWalletService,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // A false or null result emits nothing.
        if (service.createWallet() == true) {
            wrappedCollector.emit(Any())
        }
    }
}
