/*
 * Turns each address from the source flow into a pair of the auth code returned by getAuthCode and
 * that address. A failed call emits nothing for that address; instead restore step index 1 is set
 * to ERROR with the server's message and passed to the callback.
 */
package com.dortara.common.services

import com.dortara.common.linfo
import com.dortara.common.db.Address
import com.dortara.common.net.ApiService
import com.dortara.common.net.AuthCode
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetAuthCode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class RestoreFromStartAuthCodeFlow(
    private val source: Flow<Address>,
    private val callback: (WalletRestoreStep) -> Unit,
    private val service: AbsWalletRestoreService
) {
    /**
     * Nothing is requested until a collector starts, and addresses are handled one at a time in
     * source order.
     */
    fun flow(): Flow<Pair<String, Address>> {
        return flow {
            source.collect { address ->
                val res = ApiService.rpc.getAuthCode(Params(ParamsGetAuthCode(address.address)))
                if (res.success) {
                    linfo("WALLET-RECOVERY", "获取待签名字符串")
                    this.emit(Pair((res.data as AuthCode).authCode, address))
                } else {
                    // A failure skips only this address, so downstream gets fewer pairs while the
                    // flow goes on.
                    val step2 = service.restoreSteps[1]
                    step2.status = WalletRestoreStep.ERROR
                    step2.msg = res.msg // 原本的消息
                    callback(step2)
                }
            }
        }
    }
}
