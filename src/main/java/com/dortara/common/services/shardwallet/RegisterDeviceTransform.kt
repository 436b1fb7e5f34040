package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Transform step of [ShardWalletService.registerWallet]'s flow.
 * Collects the upstream flow and transforms it via [RegisterDeviceCollector].
 */
internal class RegisterDeviceTransform(
    private val flow: Flow<Any?>,
    private val service: ShardWalletService,
    private val onFailed: (Int) -> Unit
) {
    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        // The downstream collector is wrapped so each upstream value goes through device
        // registration first.
        flow.collect(RegisterDeviceCollector(collector, service, onFailed))
    }
}
