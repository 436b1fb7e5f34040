/*
 * Keeps the server's currency configuration in memory, grouped by currency code, and reloads it
 * when empty or more than five minutes old. Reads go through getCurrencyConfig, which runs a
 * CurrencyStatusTask on the caller's thread. The task fetches over RPC, replaces the map through
 * updateCurrencyStatus and then stamps lastUpdateTime. Most reads lock on the map instance current
 * at that moment.
 */
package com.dortara.common.services

import com.dortara.common.AbsWalletApplication
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.net.ApiService
import com.dortara.common.net.CurrencyConfigParam
import com.dortara.common.net.Params
import com.dortara.common.net.ServerCurrency
import com.dortara.common.utils.bip44.GoCoinHelper
import kotlinx.coroutines.runBlocking
import java.util.concurrent.ScheduledThreadPoolExecutor

class CurrencyService(walletApplication: AbsWalletApplication) : BaseService(walletApplication) {
    private val currencyExecutor = ScheduledThreadPoolExecutor(1)
    private var currencyStatusMap = hashMapOf<String, List<ServerCurrency>>()
    /**
     * Set at construction, so the age check alone forces no fetch in the first five minutes; the
     * empty-map checks cover startup.
     */
    private var lastUpdateTime = System.currentTimeMillis()

    companion object {
        // Five minutes in milliseconds, 300000.
        private const val TIMEOUT = 5 * 60 * 1000
    }

    fun start() {
        getCurrencyConfig()
    }

    private fun isTimeout(): Boolean {
        return System.currentTimeMillis() - lastUpdateTime > TIMEOUT
    }

    /**
     * Returns every cached entry across all currencies, or null if anything inside throws. The
     * fetch blocks the caller while the lock is held.
     */
    fun getCurrencyConfig(): List<ServerCurrency>? {
        return try {
            synchronized(currencyStatusMap) {
                if (isTimeout() || currencyStatusMap.isEmpty()) {
                    val currencyTask = CurrencyStatusTask()
                    // Called directly rather than scheduled, so fresh data is in the map before
                    // the flatten below.
                    currencyTask.run()
                }
                currencyStatusMap.values.flatten()
            }
        } catch (e: Exception) {
            lwarn(javaClass.simpleName, "获取币种配置失败")
            linfo(javaClass.simpleName, e.stackTraceToString())
            null
        }
    }


    /**
     * groupBy returns a LinkedHashMap, which is a HashMap, so the cast holds; entries with the
     * same currency but different flags share one list.
     */
    fun updateCurrencyStatus(serverCurrencies: List<ServerCurrency>) {
        // 按币种分组
        val groupedList = serverCurrencies.groupBy { it.currency }
        synchronized(currencyStatusMap) {
            currencyStatusMap = groupedList as HashMap<String, List<ServerCurrency>>
        }
    }

    fun getStarredCurrencies(): List<ServerCurrency> {
        if (isTimeout() || currencyStatusMap.isEmpty()) {
            getCurrencyConfig()
        }
        return synchronized(currencyStatusMap) {
            currencyStatusMap.values.flatten().filter { it.isStar == 1 }
        }
    }

    /**
     * Checks only age, not emptiness, so with an empty map inside the first five minutes it
     * returns false.
     */
    fun isStar(currency: String, flag: String? = null): Boolean {
        if (isTimeout()) {
            getCurrencyConfig()
        }
        return synchronized(currencyStatusMap) {
            val list = currencyStatusMap[currency]
            // With a null flag or a main currency, any starred entry counts; otherwise the starred
            // entry must also match the flag.
            if (flag == null || GoCoinHelper.isMainCurrency(currency)) {
                list?.any { it.isStar == 1 } ?: false
            } else {
                list?.any { it.flag == flag && it.isStar == 1 } ?: false
            }
        }
    }

    fun getDefaultAddressIndex(currency: String, flag: String): Long {
        if (isTimeout() || currencyStatusMap.isEmpty()) {
            getCurrencyConfig()
        }
        return synchronized(currencyStatusMap) {
            val serverCurrency =
                currencyStatusMap.values.flatten().firstOrNull { it.currency == currency && it.flag == flag }
            // 0 when no entry matches both currency and flag.
            serverCurrency?.defaultAddressIndex ?: 0L
        }
    }

    fun getCurrencyName(currency: String, flag: String): String {
        // No refresh or lock here; groupBy never builds empty lists, so first() finds an entry
        // whenever the key exists.
        return currencyStatusMap[currency]?.first()?.currencyName ?: flag
    }

    inner class CurrencyStatusTask : Runnable {
        override fun run() {
            try {
                val json = runBlocking {
                    ApiService.rpc.getCurrency(
                        param =
                        Params(
                            CurrencyConfigParam(walletApplication.deviceId!!)
                        )
                    )
                }
                // On failure neither map nor timestamp changes, so the next read tries again.
                if (json.success) {
                    val currencyStatusList: List<ServerCurrency> = json.data as List<ServerCurrency>
                    updateCurrencyStatus(currencyStatusList)
                    lastUpdateTime = System.currentTimeMillis()
                }
            } catch (e: Exception) {
                lwarn("CurrencyService", e.stackTraceToString())
            }
        }
    }

}
