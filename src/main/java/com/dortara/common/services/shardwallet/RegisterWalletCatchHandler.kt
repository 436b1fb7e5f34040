package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.FlowCollector

/**
 * Catch handler for [ShardWalletService.registerWallet]'s flow.
 * Reports any exception thrown in the upstream chain as failure code -1.
 */
internal class RegisterWalletCatchHandler(
    private val onFailed: (Int) -> Unit
) {
    /**
     * The collector is unused, so nothing is emitted after a failure. Callers see only -1.
     */
    suspend operator fun invoke(collector: FlowCollector<Any?>, e: Throwable) {
        onFailed(-1)
    }
}
