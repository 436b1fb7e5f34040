/*
 * For each loginSign signal, fetches wallet info for the device and wallet IDs in local config and
 * saves the returned wallet key as the TEE public key before emitting Unit. A null or empty key
 * reports -2 through onFailed and emits nothing, so later steps never run without a key.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetWalletInfo
import com.dortara.common.net.ShardApi
import com.dortara.common.net.WalletDTO

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@Suppress("NAME_SHADOWING")
private suspend fun ShardWalletService.registerAndCreateWalletTransform4(
    loginSign: Flow<Any>,
    onFailed: (Int) -> Unit
): Flow<Any> = flow {
    loginSign
        .collect {
            // A null localConfig, deviceUuid or walletId throws here and ends the flow.
            val params = Params(ParamsGetWalletInfo(walletApplication.localConfigService.localConfig!!.deviceUuid!!, walletApplication.localConfigService.localConfig!!.walletId!!))
            val walletObj =
                validateTokenAndAction(params, ShardApi::getWalletInfo).data

            val walletKey = WalletDTO.create(walletObj).key
            if (null == walletKey || walletKey.isEmpty()) {
                onFailed(-2)
                return@collect
            }
            // Only a non-empty key is stored in localConfig, as the TEE public key.
            walletApplication.localConfigService.localConfig!!.teePublicKey = walletKey
            emit(Unit)
        }
}
