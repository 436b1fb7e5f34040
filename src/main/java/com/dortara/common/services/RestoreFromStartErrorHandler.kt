/*
 * Logs any error's stack trace and reports restore step index 1 as ERROR with a fixed message
 * through the callback.
 */
package com.dortara.common.services

import com.dortara.common.lwarn
import com.dortara.common.net.ResultVerifyWallet

import kotlinx.coroutines.flow.FlowCollector

class RestoreFromStartErrorHandler(
    private val callback: (WalletRestoreStep) -> Unit,
    private val service: AbsWalletRestoreService
) {

    /**
     * Nothing is emitted to the collector, so the error leads only to the step update.
     */
    suspend operator fun invoke(collector: FlowCollector<ResultVerifyWallet>, e: Throwable) {
        lwarn("WALLET-RECOVERY",  e.stackTraceToString())
        val step = service.restoreSteps[1]
        step.status = WalletRestoreStep.ERROR
        step.msg = "与服务器通讯异常"
        callback(step)
    }
}
