/*
 * Schedules repeating broadcast tasks, one per main-currency group, but only when the device is
 * valid and sync broadcast mode is off. start groups the configured currencies by their main
 * currency. It gives each group a BroadcastTransactionTask on a two-thread scheduled executor.
 * Each task checks one currency of its group with isStar. If that passes, it blocks until the
 * after-build record service for the whole group finishes.
 */
package com.dortara.common.controllers

import com.dortara.common.AbsWalletApplication
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.services.transaction.BuildRecordServiceFactory
import com.dortara.common.utils.bip44.GoCoinHelper

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking

class AfterBuildOrderController(private val walletApplication: AbsWalletApplication) {
    /**
     * Set only after the validity and sync-mode checks pass, so a later start call returns early
     * instead of scheduling every group again.
     */
    private var started = false
    private val TAG = "Broadcast"
    private val threadPoolDispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    private var broadcastTasks = HashMap<String, Job>()
    /**
     * Milliseconds; start divides by 1000, giving a 30 s delay.
     */
    private val intervalTime = 30000L
    private val executors = ScheduledThreadPoolExecutor(2)

    fun start() {
        if (!walletApplication.isDeviceValid()) {
            linfo(TAG, "设备可能过期或不在线")
            return
        }
        if (walletApplication.syncBroadCast) {
            linfo(TAG, "已开启同步广播模式")
            return
        }
        if (started) return

        started = true
        linfo(TAG, "开启交易广播任务")
        // Example: if currencies A and B both map to main currency M, M appears once here and
        // later gets one task for the group [A, B].
        val mainCurrencies = GoCoinHelper.coinConfigurations.map { GoCoinHelper.mapMainCurrency(it.currency) }.distinct()
        mainCurrencies.forEach {
            val tasks = GoCoinHelper.coinConfigurations.filter { config -> GoCoinHelper.mapMainCurrency(config.currency) == it }
                .map { config ->
                    config.currency
                }
            // The first run comes after 5 s, and each later run starts 30 s after the previous one
            // ends. Because run catches its own exceptions, one failure does not cancel the
            // schedule.
            executors.scheduleWithFixedDelay(BroadcastTransactionTask(tasks), 5, intervalTime / 1000, TimeUnit.SECONDS)
        }
    }

    inner class BroadcastTransactionTask(val currencyGroup: List<String>) : Runnable {
        override fun run() {
            try {
                // Prefers the group's main currency for the isStar check and falls back to the
                // first entry. Groups built in start always hold at least one currency.
                val checkCurrency = currencyGroup.firstOrNull { GoCoinHelper.isMainCurrency(it) } ?: currencyGroup[0]
                if (!walletApplication.currencyService.isStar(checkCurrency)) {
                    return
                }
                // Blocks the executor thread until start returns, so runs for one group never
                // overlap.
                runBlocking {
                    BuildRecordServiceFactory.createAfterBuildService(walletApplication.recordService, currencyGroup).start()
                }
            } catch (e: Exception) {
                lwarn(this@BroadcastTransactionTask::class.java.simpleName, "$currencyGroup ${e.stackTraceToString()}")
            }
        }

    }
}
