/*
 * Flow that collects upstream through CreateShardWalletTransformCollector, which calls
 * service.createWallet for each upstream value and emits downstream only when that call returns
 * true.
 */
package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CreateShardWalletTransform(
    private val upstream: Flow<Any?>,
    private val service: ShardWalletService,
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(
            CreateShardWalletTransformCollector(
                wrappedCollector = collector,
                service = service
            )
        )
    }
}
