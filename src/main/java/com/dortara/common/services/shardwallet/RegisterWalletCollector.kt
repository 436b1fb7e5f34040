/*
 * Performs the wallet registration step. For each upstream value it sets the device source to 2
 * and calls registerWallet through the service's token-validating wrapper, passing the device
 * UUID, formatted public key, threshold and shard size. On success it records the invitation code,
 * wallet ID and TEE public key. Only success emits downstream; otherwise onFailed receives code 1.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.net.Params
import com.dortara.common.net.ParamsRegisterWallet
import com.dortara.common.net.ResultRegisterWallet
import com.dortara.common.net.ShardApi
import kotlinx.coroutines.flow.FlowCollector

/**
 * Upstream collector for the wallet registration step of [ShardWalletService.registerWallet].
 * For each upstream value, calls the registerWallet API, stores the result and emits to [collector].
 */
internal class RegisterWalletCollector(
    private val collector: FlowCollector<Any?>,
    private val service: ShardWalletService,
    private val threshold: Int,
    private val shardSize: Int,
    private val onFailed: (Int) -> Unit
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // localConfig and its deviceUuid must be non-null, or a !! throws.
        val deviceUuid = service.walletApplication.localConfigService.localConfig!!.deviceUuid!!
        service.walletApplication.localConfigService.localConfig!!.deviceSource = 2
        val pubKey = service.walletApplication.localConfigService.pubKey
        // Threshold and shard size go out as decimal strings, so 2 and 3 become "2" and "3".
        val result = service.walletApplication.shardWalletService.validateTokenAndAction(
            Params(
                ParamsRegisterWallet(
                    deviceUuid,
                    service.formatPublicKey(pubKey), threshold.toString(), shardSize.toString()
                )
            ),
            ShardApi::registerWallet
        )
        if (result.success) {
            // The invitation code is both persisted via saveInvitationCode and cached in the
            // service field.
            service.saveInvitationCode((result.data as ResultRegisterWallet).invitationCode)
            service.invitationCode = (result.data as ResultRegisterWallet).invitationCode
            service.walletApplication.localConfigService.localConfig!!.walletId =
                (result.data as ResultRegisterWallet).walletId
            service.walletApplication.localConfigService.localConfig!!.teePublicKey =
                (result.data as ResultRegisterWallet).teePublicKey
            collector.emit(Any())
        } else {
            onFailed(1)
        }
    }
}
