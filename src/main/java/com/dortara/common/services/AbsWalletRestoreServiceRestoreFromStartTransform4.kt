/*
 * Adds a stage after verification: collecting this flow passes each verify-wallet result to a
 * collector that saves wallet data from the held wallet result and emits true.
 */
package com.dortara.common.services

import com.dortara.common.net.ResultVerifyWallet
import com.dortara.common.utils.WalletResult

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AbsWalletRestoreServiceRestoreFromStartTransform4(
    private val flow: Flow<ResultVerifyWallet>,
    private val service: AbsWalletRestoreService,
    private val walletResult: WalletResult
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(AbsWalletRestoreServiceRestoreFromStartTransform4Collector(collector, service,walletResult))
    }

}
