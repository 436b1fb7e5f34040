/*
 * Requests the string to sign from the shard wallet API, saves the returned device UUID into local
 * config, then emits the result; on failure it logs, reports code 0 and emits nothing, so the flow
 * ends quietly.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.linfo
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetDataToSign
import com.dortara.common.net.ResultGetDataToSign
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow body that fetches the data to sign, stores the device UUID and emits the result.
 */
class FetchSignDataCollector(
    private val service: ShardWalletService,
    private val onFailed: (Int) -> Unit,
) {

    suspend operator fun invoke(collector: FlowCollector<ResultGetDataToSign?>) {
        linfo(service.TAG, "获取待签名字符串")
        val result =
            ApiService.shardWalletApi.authorization(Params(ParamsGetDataToSign()))
        if (result.success) {
            // The UUID is stored before emit, so downstream collectors run with the config already
            // updated; a null localConfig or data throws here.
            service.walletApplication.localConfigService.localConfig!!.deviceUuid =
                result.data!!.deviceUuid
            collector.emit(result.data)
        } else {
            linfo(service.TAG, "获取待签名字符串失败")
            onFailed(0)
        }
    }
}
