/*
 * Turns each upstream value into one wallet registration call and hands the next collector a
 * placeholder only on success; on failure it reports code 1 and emits nothing.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsRegisterWallet
import com.dortara.common.net.ResultRegisterWallet
import com.dortara.common.net.ShardApi

import kotlinx.coroutines.flow.FlowCollector

// Registers the wallet on the server and stores the returned invitation code, wallet id and TEE public key.
class RegisterAndCreateWalletCollector2(
    private val downstream: FlowCollector<Any>,
    private val service: ShardWalletService,
    private val threshold: Int,
    private val shardSize: Int,
    private val onFailed: (code: Int) -> Unit
) :
    FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // The upstream value is unused; threshold and shardSize are sent as decimal strings, e.g.
        // 3 becomes "3"; a null localConfig or deviceUuid throws here.
        val request = Params(
            ParamsRegisterWallet(
                service.walletApplication.localConfigService.localConfig!!.deviceUuid!!,
                service.walletApplication.localConfigService.localConfig!!.apply {
                    // Written into the stored config as a side effect; the let then drops the
                    // config and supplies the formatted key instead.
                    deviceSource = 2
                }.let {
                    service.formatPublicKey(service.walletApplication.localConfigService.pubKey)
                }, threshold.toString(), shardSize.toString()
            )
        )
        val result =
            service.walletApplication.shardWalletService.validateTokenAndAction(
                request,
                ShardApi::registerWallet
            )
        if (result.success) {
            service.saveInvitationCode((result as BaseResult<ResultRegisterWallet>).data.invitationCode)
            service.invitationCode =
                (result as BaseResult<ResultRegisterWallet>).data.invitationCode
            service.walletApplication.localConfigService.localConfig!!.walletId =
                (result as BaseResult<ResultRegisterWallet>).data.walletId
            service.walletApplication.localConfigService.localConfig!!.teePublicKey =
                (result as BaseResult<ResultRegisterWallet>).data.teePublicKey
            // Emits a fresh Any(), so nothing from the reply travels in the flow itself; it is
            // reachable only through service and localConfig.
            downstream.emit(Any())
        } else {
            onFailed(1)
        }
    }
}
