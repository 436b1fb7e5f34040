/*
 * Schedules periodic transaction building for the wallet's coins, with one repeating task per
 * main-currency group. start() checks the device, groups the GoCoinHelper configurations by their
 * mapped main currency and schedules a BuildTransactionTask for each group. Each run checks the
 * preferred coin's star flag, orders the group by its strategy and calls each coin's transaction
 * builder in turn. The started flag and the scheduledBuilds list are shared between start() and
 * the tasks, and the tasks cancel every schedule once the device becomes invalid.
 */
package com.dortara.common.controllers

import com.dortara.common.AbsWalletApplication
import com.dortara.common.linfo
import com.dortara.common.domain.GoCoinConfiguration
import com.dortara.common.utils.bip44.GoCoinHelper
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking

open class BuildOrderController(
    private val walletApplication: AbsWalletApplication,
    private val periodTime: Long = 30 * 1000
) {
    /**
     * Prevents scheduling twice; a task clears it when the device goes invalid, so start() can
     * schedule again.
     */
    private var started = false
    private val TAG = "BuildOrder"
    private var buildTasks: HashMap<String, Job> = hashMapOf()
    /**
     * Futures of every scheduled group task, kept so they can all be cancelled together; every
     * access synchronizes on the list itself.
     */
    private val scheduledBuilds = mutableListOf<ScheduledFuture<*>>()

    /**
     * Four threads shared by all group tasks; a run holds its thread for as long as its builders
     * take.
     */
    private val executors = ScheduledThreadPoolExecutor(4);

    open fun start() {
        if (!walletApplication.isDeviceValid()) {
            linfo(TAG, "设备可能过期或不在线")
            return
        }
        if (started) {
            return;
        }
        started = true

        linfo(TAG, "开启交易构建任务")
        // One task per distinct main currency, so all configurations whose currencies map to TRX
        // share a single task.
        GoCoinHelper.coinConfigurations.map { GoCoinHelper.mapMainCurrency(it.currency) }.distinct()
            .forEach {
                val groupCoins = GoCoinHelper.coinConfigurations.filter { c ->
                    GoCoinHelper.mapMainCurrency(c.currency) == it
                }
                // TRX groups rerun 20 seconds after a run ends and others after 30; every group
                // first runs 30 seconds after start().
                val period = if (it == "TRX") {
                    20 * 1000
                } else {
                    30 * 1000
                }
                // 每种币种构建一个
                val future = executors.scheduleWithFixedDelay(
                    BuildTransactionTask(groupCoins),
                    30 * 1000L,
                    period.toLong(),
                    TimeUnit.MILLISECONDS
                )
                synchronized(scheduledBuilds) {
                    scheduledBuilds.add(future)
                }
            }
    }

    // 构建交易任务
    inner class BuildTransactionTask(private val groupedCoins: List<GoCoinConfiguration>) :
        Runnable {
        /**
         * Only the preferred coin's star flag and strategy decide for the whole group; the group
         * is never empty, because it was built from configurations matching its own key, so index
         * 0 exists.
         */
        override fun run() {
            // 优先取主网币种，没有则取第一个
            val preferCurrency = groupedCoins.firstOrNull {
                GoCoinHelper.isMainCurrency(it.currency)
            } ?: groupedCoins[0]

            val isStar = walletApplication.currencyService.isStar(preferCurrency.currency)
            linfo(TAG, "偏好情况: ${preferCurrency.currency} :${isStar}")

            // An unstarred currency skips only this run; the schedule keeps firing.
            if (!isStar) {
                return
            }

            // sortedWith is stable, so the main currency moves to the front and tokens keep their
            // configured order; the other branch moves it to the end instead.
            val finalGroupedCoins = if (preferCurrency.buildOrderStrategy == BuildOrderStrategy.MAINNET_FIRST) {
                groupedCoins.sortedWith { o1, o2 ->
                    if (GoCoinHelper.isMainCurrency(o1.currency)) {
                        -1
                    } else if (GoCoinHelper.isMainCurrency(o2.currency)) {
                        1
                    } else {
                        0
                    }
                }
            } else {
                groupedCoins.sortedWith { o1, o2 ->
                    if (GoCoinHelper.isMainCurrency(o1.currency)) {
                        1
                    } else if (GoCoinHelper.isMainCurrency(o2.currency)) {
                        -1
                    } else {
                        0
                    }
                }
            }

            // Validity is rechecked on every run; once it is lost, every group's schedule is
            // cancelled, not just this one.
            if (!walletApplication.isDeviceValid()) {
                synchronized(scheduledBuilds) {
                    // cancel(false) lets runs already in progress, including this one, finish
                    // without being interrupted.
                    scheduledBuilds.forEach { f -> f.cancel(false) }
                    scheduledBuilds.clear()
                    // Reset inside the lock so that a later start() can schedule all groups again.
                    started = false
                }
                linfo(TAG, "$groupedCoins" + "未满足交易需求，设备可能过期或不在线")
                return
            }
            // Coins build one after another; runBlocking makes each suspending start() finish
            // before the next coin begins.
            finalGroupedCoins.forEach { c ->
                runBlocking {
                    try {
                        c.transactionBuilder?.start(c.currency)
                    } catch (th: Throwable) {
                        linfo(TAG, th.stackTraceToString())
                    }
                }
            }
        }
    }

    companion object {
        val DURATION = 60 * 1000L
        val BUILD_TIMEOUT_DURATION = 30 * 60 * 1000L
    }


}
