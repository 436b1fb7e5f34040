package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Transform step of [ShardWalletService.registerWallet]'s flow.
 * Collects the upstream flow and transforms it via [RegisterWalletCollector].
 */
internal class RegisterWalletTransform(
    private val flow: Flow<Any?>,
    private val service: ShardWalletService,
    private val threshold: Int,
    private val shardSize: Int,
    private val onFailed: (Int) -> Unit
) {
    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        // threshold and shardSize pass through unchanged. Each upstream value triggers one
        // registerWallet call.
        flow.collect(RegisterWalletCollector(collector, service, threshold, shardSize, onFailed))
    }
}
