/*
 * Restores a wallet from a mnemonic: the wallet is regenerated first and step 0 of restoreSteps is
 * marked complete or error through callback, then the result feeds a chain of flow stages. Each
 * stage is a cold flow that wraps the previous one, so nothing runs until the final collect pulls
 * the result through them in order. Later stages report progress by changing shared restoreSteps
 * entries and passing them to callback.
 */
package com.dortara.common.services

import com.dortara.common.lerror
import com.dortara.common.linfo
import com.dortara.common.db.Address
import com.dortara.common.net.ResultVerifyWallet
import com.dortara.common.utils.CoroutineUtils
import com.dortara.common.utils.WalletProxy
import com.dortara.common.utils.WalletResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

internal suspend fun AbsWalletRestoreService.restoreFromStart(
    mnemonicCode: String,
    callback: (WalletRestoreStep) -> Unit,
) {
    linfo("WALLET-RECOVERY", "助记词校验通过")
    // Assigned only inside the try; the return in the catch is what lets later code read it as
    // definitely assigned.
    val result: WalletResult
    try {
        // Regeneration runs on the default dispatcher rather than on the caller's dispatcher.
        result = withContext(CoroutineUtils.DISPATCHER_DEFAULT) {
            WalletProxy.restoreWalletFromMnemonicCode(absWalletApplication.userConfigService.userPassword, mnemonicCode)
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
        return
    }

    // Remaining restore steps run as a chain of flow transforms
    val flow = flow(restoreFromStartSource(result))
    val flow1 = RestoreFromStartEthAddressFlow(flow, callback, this).flow()
    val flow2 = RestoreFromStartAuthCodeFlow(flow1, callback, this).flow()
        .catch(restoreFromStartCatch7(callback, this))
    val flow3 = AbsWalletRestoreServiceRestoreFromStartTransform3(flow2, this, callback)
        .catch(restoreFromStartCatch9(callback, this))
    val flow4 = AbsWalletRestoreServiceRestoreFromStartTransform4(flow3, this, result)
    val flow5 = restoreFromStartTransform5(flow4, this)
    val flow6 = restoreFromStartTransform6(flow5, this, callback)
        .catch(restoreFromStartCatch13())
    val flow7 = restoreFromStartTransform7(flow6, this, callback)
    // The collector discards every value; collecting only drives the chain.
    flow7.collect(restoreFromStartCollector15)
}

/**
 * The chain starts from this single emitted value.
 */
private fun restoreFromStartSource(result: WalletResult): suspend FlowCollector<WalletResult>.() -> Unit = {
    emit(result)
}

// A failure while fetching the ETH address or auth code marks step 1 with the exception's message.
private fun restoreFromStartCatch7(
    callback: (WalletRestoreStep) -> Unit,
    service: AbsWalletRestoreService,
): suspend FlowCollector<Pair<String, Address>>.(Throwable) -> Unit = { e ->
    val step = service.restoreSteps[1].apply {
        status = WalletRestoreStep.ERROR
        msg = e.message
    }
    callback(step)
}

private fun restoreFromStartCatch9(
    callback: (WalletRestoreStep) -> Unit,
    service: AbsWalletRestoreService,
): suspend FlowCollector<ResultVerifyWallet>.(Throwable) -> Unit = { e ->
    RestoreFromStartErrorHandler(callback, service)(this, e)
}

private fun restoreFromStartCatch13(): suspend FlowCollector<Boolean>.(Throwable) -> Unit = { e ->
    e.printStackTrace()
    throw e
}

private val restoreFromStartCollector15 = FlowCollector<Boolean> { }
