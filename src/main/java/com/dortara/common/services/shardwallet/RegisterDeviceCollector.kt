/*
 * Performs the device registration step of the wallet registration flow. The upstream data to sign
 * is signed with the local RSA private key using SHA256withRSA over UTF-8, then sent to
 * registerDevice with the formatted public key. On success the token is stored on the shared
 * service and a placeholder is emitted downstream. On failure onFailed(1) is called and nothing is
 * emitted, so downstream steps do not run.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsRegisterDevice
import com.dortara.common.net.ResultGetDataToSign
import com.dortara.common.net.ResultRegisterDevice
import com.dortara.common.utils.cypto.RSASignature
import kotlinx.coroutines.flow.FlowCollector

/**
 * Upstream collector for the device registration step of [ShardWalletService.registerWallet].
 * Receives a [com.dortara.common.net.ResultGetDataToSign], signs it with the local private key,
 * calls the registerDevice API, stores the token, then emits to [collector].
 */
internal class RegisterDeviceCollector(
    private val collector: FlowCollector<Any?>,
    private val service: ShardWalletService,
    private val onFailed: (Int) -> Unit
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Throws if the upstream value is not a ResultGetDataToSign.
        val resultWalletToSign = value as ResultGetDataToSign
        val pubKey = service.walletApplication.localConfigService.pubKey
        // Both localConfig and its privateKey must be non-null here, or a !! throws.
        val privateKey = service.walletApplication.localConfigService.localConfig!!.privateKey
        val signature =
            RSASignature.signBySHA256WithRSA(resultWalletToSign.dataToSign, privateKey!!, "utf-8")
        val result = ApiService.shardWalletApi.registerDevice(
            Params(
                ParamsRegisterDevice(
                    resultWalletToSign.dataToSign, resultWalletToSign.deviceUuid,
                    service.formatPublicKey(pubKey),
                    signature
                )
            ),
            deviceUuid = resultWalletToSign.deviceUuid
        )
        if (result.success) {
            service.token = (result.data as ResultRegisterDevice).token
            collector.emit(Any())
        } else {
            onFailed(1)
        }
    }
}
