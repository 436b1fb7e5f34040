package com.dortara.common.services

import com.dortara.common.lerror
import com.dortara.common.linfo
import com.dortara.common.utils.CoroutineUtils
import com.dortara.common.utils.WalletResult
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

private suspend fun AbsWalletRestoreService.restoreFromStart(
    mnemonicCode: String,
    callback: (WalletRestoreStep) -> Unit,
) {
    linfo("WALLET-RECOVERY", "助记词校验通过")
    val result: WalletResult
    try {
        // Mnemonic restore runs on the default dispatcher, off the caller's thread.
        result = withContext(CoroutineUtils.DISPATCHER_DEFAULT) {
            restoreMnemonic(mnemonicCode)
        }
        linfo("WALLET-RECOVERY", "重新生成钱包")
        restoreSteps[0].apply {
            status = WalletRestoreStep.COMPLETE
            callback(this)
        }
    } catch (e: Exception) {
        lerror("WALLET-RECOVERY", e.stackTraceToString())
        restoreSteps[0].apply {
            status = WalletRestoreStep.ERROR
            msg = e.message
            callback(this)
        }
        // Step 0 failed, so no later step runs and the chain is never built.
        return
    }

    // Remaining restore steps run as a chain of flow transforms
    val flow = flow(restoreFromStartSource(result))
    val flow1 = restoreFromStartTransform1(flow, callback, this)
    val flow2 = restoreFromStartTransform2(flow1, callback, this)
        .catch(restoreFromStartCatch7(callback, this))
    val flow3 = restoreFromStartTransform3(flow2, this, callback)
        .catch(restoreFromStartCatch9(callback, this))
    val flow4 = restoreFromStartTransform4(flow3, this, result)
    val flow5 = restoreFromStartTransform5(flow4, this)
    val flow6 = restoreFromStartTransform6(flow5, this, callback)
        .catch(restoreFromStartCatch13())
    // No catch follows, so failures here or in the collector reach the caller.
    val flow7 = restoreFromStartTransform7(flow6, this, callback)
    // Nothing in the chain runs until this collect.
    flow7.collect(restoreFromStartCollector15)
}
