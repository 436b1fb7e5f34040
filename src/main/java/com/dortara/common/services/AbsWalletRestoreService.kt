/*
 * Drives a multi-stage wallet restore and resumes it from a progress number kept in the key-value
 * store under the recovery group. The step list shown to the caller is rebuilt from that number on
 * every read, with stages already passed marked complete. startRestore picks its starting stage
 * from the same number. Progress and failures reach the caller only through the step callback, and
 * the stages run in coroutines on the UI dispatcher. Subclasses supply the middle stages, the
 * order-data reset and the data restore, while the finish request and the final status write stay
 * here.
 */
package com.dortara.common.services

import com.dortara.common.AbsWalletApplication
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetEosConfig
import com.dortara.common.utils.CoroutineUtils
import com.dortara.common.utils.WalletProxy
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Subclasses provide the stages between wallet verification and the finish submission: their step
 * list, the order-data reset run before data restore, and the data restore itself.
 */
abstract class AbsWalletRestoreService(val absWalletApplication: AbsWalletApplication) : BaseService(absWalletApplication) {

    companion object {
        const val TAG = "WALLET-RECOVERY"
        const val RECOVERY_INFO = "recoveryInfo"
        const val RECOVERY_STATUS = "recoveryStatus"
        const val STATUS_WALLET_VERIFIED = 1
        const val STATUS_DATA_RECOVERED = 2
        const val STATUS_RECOVER_COMPLETE = 3
    }

    fun resetRecoveredStatus() {
        walletApplication.resetWallet()
    }

    fun getRecoveredStatus(): Int? {
        // The status is stored as text, and toIntOrNull turns anything non-numeric into null,
        // which callers treat like 0, a fresh start.
        val statusStr = absWalletApplication.keyValueDataService.getValueByGroupKey(RECOVERY_INFO, RECOVERY_STATUS)
        return statusStr?.toIntOrNull()
    }

    // mutable
    private val steps = mutableListOf<WalletRestoreStep>()

    /**
     * Each read clears and refills the same list with new step objects built from the stored
     * status. A list a caller kept changes under it, and status or msg set on a step from an
     * earlier read is not carried over.
     */
    val restoreSteps: List<WalletRestoreStep>
        get() {
            steps.clear()
            allSteps(steps)
            return steps
        }

    private fun allSteps(mutableList: MutableList<WalletRestoreStep>) {
        val recoveredStatus = getRecoveredStatus()
        // Status 1 gives init and verify complete, subclass steps pending, then submit_finish.
        // Status 3, or any other value, matches no branch, so the list holds only submit_finish.
        when (recoveredStatus) {
            0, null ->{
                mutableList.add(
                    WalletRestoreStep("init_wallet"),
                )
                mutableList.add(
                    WalletRestoreStep("verify_wallet"),
                )

                mutableList.addAll(getAfterSteps())
            }
            STATUS_WALLET_VERIFIED ->{
                mutableList.add(
                    WalletRestoreStep("init_wallet").also { it.status = WalletRestoreStep.COMPLETE },
                )
                mutableList.add(
                    WalletRestoreStep("verify_wallet").also { it.status = WalletRestoreStep.COMPLETE },
                )

                mutableList.addAll(getAfterSteps())
            }
            STATUS_DATA_RECOVERED ->{
                mutableList.add(
                    WalletRestoreStep("init_wallet").also { it.status = WalletRestoreStep.COMPLETE },
                )
                mutableList.add(
                    WalletRestoreStep("verify_wallet").also { it.status = WalletRestoreStep.COMPLETE },
                )

                val afterSteps = getAfterSteps()
                afterSteps.forEach { it.status = WalletRestoreStep.COMPLETE }

                mutableList.addAll(afterSteps)
            }
        }
        mutableList.add(
            WalletRestoreStep("submit_finish"),
        )
    }

    abstract fun getAfterSteps(): Collection<WalletRestoreStep>

    fun startRestore(mnemonicCode: String?, callback: (step: WalletRestoreStep) -> Unit) {
        val recoveredStatus = getRecoveredStatus()

        // Status 3 and unknown values match no branch, so nothing runs and the callback is never
        // called.
        when (recoveredStatus) {
            0, null ->{
                // 验证助记词
                val step = restoreSteps[0].apply {
                    status = WalletRestoreStep.WORKING
                    msg = "验证助记词格式"
                }
                callback(step)
                // 格式验证【非正真验证】
                val passed = if(mnemonicCode != null) {
                    val words = mnemonicCode.split(" ")
                    if (words.size == 12) {
                        // The restore is launched without waiting, so passed means only that the
                        // format check succeeded; later results arrive through the callback.
                        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT + reportErrorTo(callback)).launch { restoreFromStart(mnemonicCode, callback) }
                        true // 放行
                    } else {
                        false
                    }
                } else {
                    false
                }

                if(!passed) {
                    val step2 = restoreSteps[0].apply {
                        status = WalletRestoreStep.ERROR
                        msg = "助记词验证不通过"
                    }
                    callback(step2)
                }
            }
            STATUS_WALLET_VERIFIED -> {
                CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT + reportErrorTo(callback)).launch {
                    // Resuming after verification repeats the reset and the data restore. The
                    // finish is submitted only when restoreWalletData returns true, so false or
                    // null leaves the finish step untouched.
                    resetOrderData()
                    if (restoreWalletData(callback) == true) {
                        submitFinishStatus(callback)
                    }
                }
            }
            STATUS_DATA_RECOVERED -> {
                CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT + reportErrorTo(callback)).launch {
                    submitFinishStatus(callback)
                }
            }
        }

    }

    abstract fun resetOrderData()

    // A restore coroutine that fails (a stage or the finish request throws) marks the last step
    // failed, so the caller is told instead of waiting on a working step.
    private fun reportErrorTo(callback: (step: WalletRestoreStep) -> Unit) = CoroutineExceptionHandler { _, e ->
        e.printStackTrace()
        val step = restoreSteps.last().apply {
            status = WalletRestoreStep.ERROR
            msg = e.message
        }
        callback(step)
    }

    private fun restoreFromStart(callback: (step: WalletRestoreStep) -> Unit, mnemonicCode: String) {
        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            // 用助记词恢复钱包
            val restoreWalletFromMnemonicCode = withContext(Dispatchers.IO) {
                WalletProxy.restoreWalletFromMnemonicCode(
                    absWalletApplication.userConfigService.userPassword,
                    mnemonicCode
                )
            }
            flow { emit(restoreWalletFromMnemonicCode) }
                .map { result ->
                    val initStep = restoreSteps[0]
                    initStep.status = WalletRestoreStep.COMPLETE
                    callback(initStep)
                    val verifyStep = restoreSteps[1]
                    verifyStep.status = WalletRestoreStep.WORKING
                    callback(verifyStep)
                    result
                }
                .catch { e ->
                    val step = restoreSteps[1].apply {
                        status = WalletRestoreStep.ERROR
                        msg = e.message
                    }
                    callback(step)
                }
                .map {
                    // Progress 1 is saved before the data stage, so a later startRestore resumes
                    // with the reset and data restore instead of the mnemonic check.
                    absWalletApplication.keyValueDataService.save(RECOVERY_INFO, RECOVERY_STATUS, STATUS_WALLET_VERIFIED)
                    val verifyStep = restoreSteps[1]
                    verifyStep.status = WalletRestoreStep.COMPLETE
                    callback(verifyStep)
                    resetOrderData()
                    restoreWalletData(callback)
                    submitFinishStatus(callback)
                }
                .catch { e ->
                    e.printStackTrace()
                }
                .collect { }
        }
    }

    abstract fun restoreWalletData(callback: (step: WalletRestoreStep) -> Unit): Boolean?

    /**
     * return Boolean true表示数据提交成功，false表示提交失败
     */
    fun submitFinishStatus(callback: (step: WalletRestoreStep) -> Unit): Boolean {
        // runBlocking holds the calling thread until restoreFinish returns. A null deviceId throws
        // here, and inside startRestore's coroutines that error reaches reportErrorTo.
        return runBlocking {
            val api = ApiService.rpc
            val deviceId = walletApplication.deviceId!!
            val request = ParamsGetEosConfig(deviceId)
            val params = Params(request)
            val response = api.restoreFinish(params)

            // On success, the complete status and the registered flag are saved before the caller
            // hears of completion; a null localConfig only skips the flag.
            if(response.success) {
                // 更新数据恢复进度状态
                absWalletApplication.keyValueDataService.save(RECOVERY_INFO, RECOVERY_STATUS, STATUS_RECOVER_COMPLETE)

                // 更新钱包在云端注册状态
                val localConfig = absWalletApplication.localConfigService.localConfig
                localConfig?.registered = true
                absWalletApplication.localConfigService.saveConfig()

                val step = restoreSteps.last()
                step.status = WalletRestoreStep.COMPLETE
                callback(step)
                true
            } else {
                // On failure the stored status stays as it was, so calling startRestore again
                // retries from the same stage, and the server's msg is shown on the last step.
                val step = restoreSteps.last()
                step.status = WalletRestoreStep.ERROR
                step.msg = response.msg
                callback(step)
                false
            }
        }

    }
}
