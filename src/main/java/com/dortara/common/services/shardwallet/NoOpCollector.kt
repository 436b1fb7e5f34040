package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.FlowCollector

/**
 * No-op terminal collector for [ShardWalletService.registerWallet]'s flow.
 */
internal object NoOpCollector : FlowCollector<Any?> {
    /**
     * Values are discarded. Results reach callers only through service state and onFailed.
     */
    override suspend fun emit(value: Any?) {}
}
