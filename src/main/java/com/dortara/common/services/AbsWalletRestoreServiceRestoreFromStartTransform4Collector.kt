/*
 * Saves a successful verification. The server's device UUID and the held wallet result's key store
 * go into the local config, which is then saved. A recovery status of 1 is stored next, and true
 * is emitted.
 */
package com.dortara.common.services

import com.dortara.common.linfo
import com.dortara.common.net.ResultVerifyWallet
import com.dortara.common.utils.WalletResult

import kotlinx.coroutines.flow.FlowCollector

class AbsWalletRestoreServiceRestoreFromStartTransform4Collector(
    private val collector: FlowCollector<Boolean>,
    private val service: AbsWalletRestoreService,
    private val walletResult: WalletResult
) : FlowCollector<ResultVerifyWallet> {

    override suspend fun emit(value: ResultVerifyWallet) {
        // If localConfig is null, both assignments are skipped without error, yet saveConfig and
        // the later steps still run.
        service.absWalletApplication.localConfigService.localConfig?.deviceUuid = value.deviceUuid
        service.absWalletApplication.localConfigService.localConfig?.keyStore = walletResult.keyStore
        service.absWalletApplication.localConfigService.saveConfig()

        service.absWalletApplication.keyValueDataService.save("recoveryInfo","recoveryStatus",1)

        linfo("WALLET-RECOVERY", "保存钱包数据")
        collector.emit(true)
    }

}
