/*
 * Runs a background loop that first waits ten seconds, then every ten seconds reads the currencies
 * that still have unfinished records, groups them by their main chain currency, and starts a build
 * job for each chain. A chain gets a new job only when it has none or its last job has finished.
 * Each job keeps only the star currencies, finds their coin configurations, orders them mainnet
 * first or last, and runs each transaction builder in turn. The started flag, pollJob and
 * buildTasks hold the shared state. If the device turns invalid while a job runs, the loop is
 * cancelled and started is cleared, so start() can be called again.
 */
package com.dortara.approval.core.controller

import com.dortara.common.AbsWalletApplication
import com.dortara.common.controllers.BuildOrderController
import com.dortara.common.controllers.BuildOrderStrategy
import com.dortara.common.domain.GoCoinConfiguration
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.toJson
import com.dortara.common.utils.CoroutineUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class DispatchBuildOrderController(private val walletApplication: AbsWalletApplication, private val periodTime: Long = 30 * 1000) :
    BuildOrderController(walletApplication, periodTime) {

    /**
     * Returns early if the device is invalid or the loop already runs, so repeated calls never
     * launch a second poll loop.
     */
    override fun start() {
        if (!walletApplication.isDeviceValid()) {
            linfo(TAG, "设备可能过期或不在线")
            return
        }
        if (started)
            return
        started = true
        linfo(TAG, "开启交易构建任务")
        // Counts loop passes so the dispatcher status is printed only on every 30th pass.
        var record = 0L
        pollJob = CoroutineScope(CoroutineUtils.DISPATCHER_TRANSACTION_DAEMON)
            .launch {
                delay(10 * 1000)
                while (true) {
                    ++record
                    val test = (record % 30 == 0L)
                    if (test) {
                        CoroutineUtils.printDispatcherStatus()
                    }
                    try {
                        val tokenList = walletApplication.recordService.getUnFinishedCurrencies()
                        val currencyChainMapping = mutableMapOf<String, MutableList<String>>()
                        tokenList.forEach { currency ->
                            val chain = GoCoinHelper.mapMainCurrency(currency)
                            // Groups currencies by chain, so two tokens that map to the same main
                            // currency share one list and one build job.
                            currencyChainMapping.getOrPut(chain) { mutableListOf() } += currency
                        }
                        linfo(TAG, "未完成的币种有:${currencyChainMapping.toJson()}")
                        currencyChainMapping.forEach { chain, list ->
                            val star = list.filter { t -> walletApplication.currencyService.isStar(t) }
                            val task = buildTasks[chain]
                            linfo(TAG, "chain:${chain}---${task == null} 状态:${task?.isCompleted}")
                            // Skipping chains whose job is still running stops build passes for
                            // the same chain from overlapping; those chains are checked again on
                            // the next pass.
                            if (task == null || task.isCompleted) {
                                val asyncTask = CoroutineScope(CoroutineUtils.DISPATCHER_TRANSACTION_CHECK)
                                    .launch {
                                        startHandleTransactions(star)
                                    }
                                // Only the latest job per chain is kept, keyed by the main chain
                                // currency.
                                buildTasks[chain] = asyncTask
                            }
                        }
                    } catch (error: Throwable) {
                        // Any failure in one pass is logged and the loop goes on to the next pass
                        // instead of ending.
                        lwarn(TAG, "err:" + error.stackTraceToString())
                    }
                    delay(10 * 1000)
                }
            }
    }

    private val TAG = "BuildOrder"

    private var started = false

    private var pollJob: Job? = null

    private val buildTasks = hashMapOf<String, Job>()

    /**
     * 处理该币种的交易构建
     * @param tokenList 过滤后的列表
     */
    private fun startHandleTransactions(tokenList: Collection<String>) {
        // Tokens with no matching coin configuration are dropped.
        val configList = tokenList.mapNotNull { token ->
            walletApplication.coinConfigList.firstOrNull { c -> c.currency == token }
        }
        if (configList.isEmpty())
            return
        val fr = configList.firstOrNull { conf ->
            GoCoinHelper.isMainCurrency(conf.currency)
        }
        // The strategy comes from the main currency's config if present, else from the first
        // config; for [TokenA, MAIN], MAINNET_FIRST gives [MAIN, TokenA] and any other strategy
        // gives [TokenA, MAIN].
        val sortedResult = if ((fr ?: configList[0]).buildOrderStrategy == BuildOrderStrategy.MAINNET_FIRST) {
            configList.sortedWith { o1: GoCoinConfiguration, o2: GoCoinConfiguration ->
                if (GoCoinHelper.isMainCurrency(o1.currency)) -1 else if (GoCoinHelper.isMainCurrency(o2.currency)) 1 else 0
            }
        } else {
            configList.sortedWith { o1: GoCoinConfiguration, o2: GoCoinConfiguration ->
                if (GoCoinHelper.isMainCurrency(o1.currency)) 1 else if (GoCoinHelper.isMainCurrency(o2.currency)) -1 else 0
            }
        }
        if (walletApplication.isDeviceValid()) {
            sortedResult.forEach { configuration ->
                runBlocking {
                    try {
                        // A configuration with no transactionBuilder is skipped.
                        configuration.transactionBuilder?.start(configuration.currency)
                    } catch (error: Throwable) {
                        linfo(TAG, error.stackTraceToString())
                    }
                }
            }
        } else {
            // Stops the polling loop and clears started so that a later start() launches it again.
            pollJob?.cancel()
            started = false
            linfo(TAG, "$configList" + "未满足交易需求，设备可能过期或不在线")
        }
    }
}
