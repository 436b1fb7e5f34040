/*
 * Each value passed to emit starts polling service.getWalletInfo every two seconds until the
 * custodian list size equals custodianSize, then sends one Any() to the wrapped collector. The
 * value itself is ignored, a null result is retried, and emit suspends until a match.
 */
package com.dortara.common.services.shardwallet

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

private class ShardWalletServiceRegisterAndCreateWalletTransform5Collector<T>(
    private val collector: FlowCollector<Any>,
    private val service: ShardWalletService,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        var walletInfo = service.getWalletInfo()
        // Poll until every custodian has joined the wallet
        while (true) {
            walletInfo?.let { walletInfo ->
                val list = walletInfo.walletDTO.custodianDTOList

                if (list.size == walletInfo.walletDTO.custodianSize) {
                    collector.emit(Any())
                    return
                }
            }
            delay(2000L)
            walletInfo = service.getWalletInfo()
        }
    }
}
