/*
 * For each loginSign signal, polls getWalletInfo every two seconds until the number of joined
 * custodians equals custodianSize, then emits once and returns to await the next signal. A null
 * walletInfo is simply retried, and polling has no attempt limit.
 */
package com.dortara.common.services.shardwallet

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@Suppress("NAME_SHADOWING")
private suspend fun ShardWalletService.registerAndCreateWalletTransform5(
    loginSign: Flow<Any>
): Flow<Any> = flow {
    loginSign.collect {
        var walletInfo = getWalletInfo()
        // Poll until every custodian has joined the wallet
        while (true) {
            walletInfo?.let { walletInfo ->
                val list = walletInfo.walletDTO.custodianDTOList

                if (list.size == walletInfo.walletDTO.custodianSize) {
                    emit(Any())
                    return@collect
                }
            }
            delay(2000L)
            walletInfo = getWalletInfo()
        }

    }
}
