package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RegisterAndCreateWalletTransform1(
    private val flow: Flow<Any>,
    private val service: ShardWalletService,
    private val onFailed: (code: Int) -> Unit
) {
    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        // Each upstream value goes to RegisterDeviceCollector, which emits its results
        // to collector.
        return flow.collect(RegisterDeviceCollector(collector, service, onFailed))
    }
}
