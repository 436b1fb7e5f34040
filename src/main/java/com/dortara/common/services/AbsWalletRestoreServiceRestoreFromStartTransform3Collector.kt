/*
 * Signs each incoming (string, address) pair with that address's private key, sends the signature
 * to the verify-wallet RPC, and reports the outcome through restore step index 1 and the callback.
 * Only a successful verification passes the result data downstream; a failure updates the step and
 * emits nothing.
 */
package com.dortara.common.services

import cn.hutool.core.util.HexUtil

import com.dortara.common.linfo
import com.dortara.common.db.Address
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsVerifyWallet
import com.dortara.common.net.ResultVerifyWallet
import com.dortara.common.utils.bip44.GoCoinHelper

import kotlinx.coroutines.flow.FlowCollector

class AbsWalletRestoreServiceRestoreFromStartTransform3Collector(
    private val collector: FlowCollector<ResultVerifyWallet>,
    private val service: AbsWalletRestoreService,
    private val callback: (WalletRestoreStep) -> Unit
) : FlowCollector<Pair<String, Address>> {

    override suspend fun emit(value: Pair<String, Address>) {
        linfo("WALLET-RECOVERY", "签名提交")
        // The signed message is the pair's string followed by the locally stored public key; the
        // hex signature has its 0x prefix removed before it is decoded to raw bytes.
        val signature = HexUtil.decodeHex(
            GoCoinHelper.ethereumSignPrefixedMessage(
                value.first + service.absWalletApplication.localConfigService.pubKey,
                "0x${value.second.privateKey}"
            ).removePrefix("0x")
        )

        // Normalize the recovery id (v) to the 27/28 form
        if (signature[64].toInt() < 27) {
            // Byte 64 is the recovery id, which follows the 32-byte r and s values; for example 0
            // becomes 27 and 1 becomes 28, while 27 or 28 stay as they are.
            signature[64] = (signature[64] + 27).toByte()
        }

        val signStr = HexUtil.encodeHexStr(signature)

        val result = ApiService.rpc.verifyWallet(
            Params(
                ParamsVerifyWallet(
                    value.first,
                    service.absWalletApplication.localConfigService.pubKey,
                    service.absWalletApplication.dataService.deviceId,
                    signStr
                )
            )
        )
        if (result.success) {
            linfo("WALLET-RECOVERY", "钱包验证成功")
            service.restoreSteps[1].status = WalletRestoreStep.COMPLETE
            callback(service.restoreSteps[1])
            collector.emit(result.data)
        } else {
            // The server message is kept on the step and nothing is emitted, so downstream
            // collectors get no value for this pair.
            service.restoreSteps[1].status = WalletRestoreStep.ERROR
            service.restoreSteps[1].msg = result.msg
            callback(service.restoreSteps[1])
        }
    }

}
