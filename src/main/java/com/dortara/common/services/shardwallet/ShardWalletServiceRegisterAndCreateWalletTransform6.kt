/*
 * For each loginSign signal, calls createWallet: true runs onSuccess and then emits, while false
 * or null reports -1 through onFailed and emits nothing.
 */
package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@Suppress("NAME_SHADOWING")
private suspend fun ShardWalletService.registerAndCreateWalletTransform6(
    loginSign: Flow<Any>,
    onSuccess: () -> Unit,
    onFailed: (Int) -> Unit
): Flow<Any> = flow {
    loginSign.collect {
        createWallet()?.let { success ->
            if (!success) {
                onFailed(-1)
                return@collect
            }

            onSuccess()
            emit(Any())
        } ?: onFailed(-1)
    }
}
