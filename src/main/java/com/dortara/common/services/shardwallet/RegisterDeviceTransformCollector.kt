/*
 * Second step of device setup: signs the fetched dataToSign with the locally stored private key
 * and registers the device with the server-issued UUID, the formatted public key and the
 * signature. On success it stores the returned token on the service and signals the wrapped
 * collector.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.linfo
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsRegisterDevice
import com.dortara.common.net.ResultGetDataToSign
import com.dortara.common.net.ResultRegisterDevice
import com.dortara.common.utils.cypto.RSASignature
import kotlinx.coroutines.flow.FlowCollector

/**
 * Registers the device with the signed data and emits to [collector] once the token is stored.
 */
class RegisterDeviceTransformCollector(
    private val collector: FlowCollector<Any?>,
    private val service: ShardWalletService,
    private val onFailed: (Int) -> Unit,
) : FlowCollector<ResultGetDataToSign> {
    override suspend fun emit(value: ResultGetDataToSign) {
        linfo(service.TAG, "注册设备")
        val pubKey = service.walletApplication.localConfigService.pubKey
        val privateKey = service.walletApplication.localConfigService.localConfig!!.privateKey
        // Signs the UTF-8 bytes of dataToSign with SHA256withRSA; a null localConfig or privateKey
        // throws before any request is sent.
        val signature = RSASignature.signBySHA256WithRSA(value.dataToSign, privateKey!!, "utf-8")
        val result = ApiService.shardWalletApi.registerDevice(
            Params(
                ParamsRegisterDevice(
                    value.dataToSign,
                    value.deviceUuid,
                    service.formatPublicKey(pubKey),
                    signature,
                ),
            ),
            deviceUuid = value.deviceUuid,
        )

        if (result.success) {
            // The token is set before emitting so the next step can use it; the emitted Any()
            // carries no data and only marks success.
            service.token = (result.data as ResultRegisterDevice).token
            collector.emit(Any())
        } else {
            linfo(service.TAG, "注册设备失败")
            // Code 1 marks a registration failure, apart from 0 for the fetch step; nothing is
            // emitted.
            onFailed(1)
        }
    }
}
