/*
 * Fetches fee data from the RPC service behind ApiService.rpc and keeps each kind in its own
 * Hutool LRUCache, keyed by currency, by flag or by a fixed string, so repeated lookups skip the
 * network for a short while. Most getters follow the same path: read the cache without refreshing
 * the entry's expiry, and return a hit only if the stored result reports success. Otherwise they
 * drop the entry, call the remote method and store the response. Most getters turn exceptions into
 * null. The singleton object means all callers share these caches.
 */
package com.dortara.common.services

import cn.hutool.cache.impl.LRUCache
import com.dortara.common.AbsWalletApplication
import com.dortara.common.lwarn
import com.dortara.common.db.Transaction
import com.dortara.common.net.ApiService
import com.dortara.common.net.BaseResult
import com.dortara.common.net.Fee
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsFeeMode
import com.dortara.common.net.ParamsGetFee
import com.dortara.common.net.ParamsGetFeeLimit
import com.dortara.common.net.ParamsGetTrc20EnergyBurn
import com.dortara.common.net.ResultEvmBaseFee
import com.dortara.common.net.ResultFeeMode
import com.dortara.common.net.ResultGetFeeLimit
import com.dortara.common.net.ResultTrc20TradeEnergy
import com.dortara.common.net.ResultTrxFeeOptions
import com.dortara.common.utils.bip44.GoCoinHelper
import java.math.BigDecimal
import java.math.BigInteger
import java.util.HashMap

object FeeService {
    /**
     * Timeouts are in milliseconds: MAX_FEE_TIME is one minute (60,000 ms) and TRC20_ENERGY_TIME
     * is five minutes (300,000 ms). Each cache built from them holds at most 20 keys.
     */
    private const val MAX_FEE_TIME: Long = (1000 * 60)
    private val TRC20_ENERGY_TIME: Long = (1000 * 60 * 5)
    private val feeMap = LRUCache<String, BaseResult<Fee>>(20, MAX_FEE_TIME)
    private val eip1559FeeMap = LRUCache<String, BaseResult<ResultEvmBaseFee>>(20, MAX_FEE_TIME)
    /**
     * The outer map is keyed by currency and has no size limit. Each inner LRUCache is keyed by
     * transaction flag and is created on first use in getExtraFee.
     */
    private val extraFeeMap = HashMap<String, LRUCache<String, BigInteger>>()
    private const val GAS_LIMIT_CACHE_TIME = (1000 * 60 * 5).toLong()//5分钟刷新一次
    private val trc20TradeEnergyMap =
        LRUCache<String, BaseResult<ResultTrc20TradeEnergy>>(20, TRC20_ENERGY_TIME)
    private val trxFeeOptions = LRUCache<String, BaseResult<ResultTrxFeeOptions>>(20, TRC20_ENERGY_TIME)
    private val feeLimitMap = LRUCache<String, BaseResult<ResultGetFeeLimit>>(20, MAX_FEE_TIME)
    /**
     * The fee mode expires after 30 seconds, sooner than any other cache here.
     */
    private val trxFeeMode = LRUCache<String, BaseResult<ResultFeeMode>>(20, 30 * 1000)
    suspend fun getFee(currency: String, flag: String, walletApplication: AbsWalletApplication): BaseResult<Fee>? {
        // Passing false leaves the entry's expiry at its insertion time, so a hit still ages out
        // one minute after it was stored.
        val cached = feeMap.get(currency, false)
        if (cached != null && cached.success) {
            return cached
        }
        feeMap.remove(currency)
        // deviceId must already be set, or the !! throws before any request is sent.
        val deviceUuid = walletApplication.deviceId!!
        val data = getFeeOnline(currency, flag, deviceUuid, false)
        // The response is stored as returned, successful or not. An unsuccessful one fails the
        // check above, so the next call fetches again.
        feeMap.put(currency, data)
        return data
    }

    fun clearFeeCache(currency: String) {
        // Removes the keys written by getFee and getFeeIgnoreLimit plus the EIP-1559 entry, so the
        // next lookup for this currency goes to the network.
        synchronized(this@FeeService) {
            feeMap.remove(currency)
            feeMap.remove("$currency|ignoreTxFeeLimit")
            eip1559FeeMap.remove(currency)
        }
    }

    suspend fun getEvmBaseFee(
        currency: String,
        flag: String,
        walletApplication: AbsWalletApplication,
    ): BaseResult<ResultEvmBaseFee>? {
        val cached = eip1559FeeMap.get(currency, false)
        if (cached != null && cached.success) {
            return cached
        }
        eip1559FeeMap.remove(currency)
        try {
            val deviceUuid = walletApplication.deviceId!!
            val data = getEvmBaseFeeOnline(currency, flag, deviceUuid, false)
            // Only a successful response is cached here. Failures and exceptions return null and
            // leave the entry empty, so each call retries.
            if (data != null && data.success) {
                eip1559FeeMap.put(currency, data)
                return data
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    suspend fun getFeeIgnoreLimit(
        currency: String,
        flag: String,
        walletApplication: AbsWalletApplication,
    ): BaseResult<Fee>? {
        // This shares feeMap with getFee but under its own key, so each ignoreTxFeeLimit flag
        // keeps its own cached result.
        val key = "$currency|ignoreTxFeeLimit"
        val cached = feeMap.get(key, false)
        if (cached != null && cached.success) {
            return cached
        }
        feeMap.remove(key)
        val deviceUuid = walletApplication.deviceId!!
        val data = getFeeOnline(currency, flag, deviceUuid, true)
        feeMap.put(key, data)
        return data
    }

    private suspend fun getEvmBaseFeeOnline(
        currency: String,
        flag: String,
        deviceUuid: String,
        ignoreTxFeeLimit: Boolean,
    ): BaseResult<ResultEvmBaseFee>? {
        return try {
            val api = ApiService.rpc
            // Uses the same ParamsGetFee shape as getFeeOnline, and getEvmBaseFee always passes
            // false for ignoreTxFeeLimit.
            val param = Params(ParamsGetFee(currency, deviceUuid, flag, ignoreTxFeeLimit))
            api.getEvmBaseFee(param)
        } catch (e: Exception) {
            lwarn("GetFeeOnline", "$currency-$flag:${e.stackTraceToString()}")
            null
        }
    }

    /**
     * ignoreTxFeeLimit is false when called from getFee and true from getFeeIgnoreLimit. Any
     * exception is logged with its stack trace and becomes null.
     */
    private suspend fun getFeeOnline(
        currency: String,
        flag: String,
        deviceUuid: String,
        ignoreTxFeeLimit: Boolean,
    ): BaseResult<Fee>? {
        return try {
            val api = ApiService.rpc
            val param = Params(ParamsGetFee(currency, deviceUuid, flag, ignoreTxFeeLimit))
            api.getFee(param)
        } catch (e: Exception) {
            lwarn("GetFeeOnline", "$currency-$flag:${e.stackTraceToString()}")
            null
        }
    }

    /**
     * 获取由币种动态计算出来的额外额度
     */
    suspend fun getExtraFee(transaction: Transaction, walletApplication: AbsWalletApplication): BigInteger {
        val coin = transaction.currency!!
        val lru = extraFeeMap[coin]
        // A cached value is returned without a success check because it is computed locally rather
        // than fetched.
        var gasLimit: BigInteger? = lru?.get(transaction.flag, false)
        if (gasLimit != null) {
            return gasLimit
        }
        // Takes the first coin configuration whose currency matches. If none matches, the !! on
        // the next line throws.
        val wallet = GoCoinHelper.coinConfigurations.firstOrNull { it.currency == transaction.currency }
        gasLimit = wallet?.transactionBuilder!!.feeCalculator.getExtraFee(transaction, false)
        // Creates this currency's inner cache with the five-minute GAS_LIMIT_CACHE_TIME lifetime.
        if (lru == null) {
            extraFeeMap[coin] = LRUCache(20, GAS_LIMIT_CACHE_TIME)
        }
        extraFeeMap[coin]!!.put(transaction.flag, gasLimit)
        return gasLimit
    }

    suspend fun getTrc20EnergyFee(flag: String): BigDecimal? {
        // Keyed by flag alone. The method returns energyConsumption from a successful cached or
        // fresh response, and null on failure or a logged exception.
        val cached = trc20TradeEnergyMap.get(flag, false)
        if (cached != null && cached.success) {
            return cached.data.energyConsumption
        }
        trc20TradeEnergyMap.remove(flag)
        return try {
            val api = ApiService.rpc
            val param = Params(ParamsGetTrc20EnergyBurn(flag))
            val resp = api.getTrxEnergyBurn(param)
            if (resp.success) {
                trc20TradeEnergyMap.put(flag, resp)
                return resp.data.energyConsumption
            }
            null
        } catch (e: Exception) {
            lwarn("getTrc20EnergyFee", "$flag:${e.stackTraceToString()}")
            return null
        }

    }

    suspend fun getTrxFeeOptions(): ResultTrxFeeOptions? {
        // One fixed key, since the options take no argument.
        val coin = "TRX"
        val cached = trxFeeOptions.get(coin, false)
        if (cached != null && cached.success) {
            return cached.data
        }
        trxFeeOptions.remove(coin)
        return try {
            val api = ApiService.rpc
            // The request carries an empty Any() payload.
            val param = Params(Any())
            val resp = api.getTrxFeeOptions(param)
            if (resp.success) {
                trxFeeOptions.put(coin, resp)
                return resp.data
            }
            null
        } catch (e: Exception) {
            lwarn("getTrxFeeOptions", e.stackTraceToString())
            return null
        }
    }

    fun removeExtraFee(contractAddress: String) {
        // Drops the whole inner cache stored under this key, so every flag under it is recomputed
        // on the next getExtraFee call.
        extraFeeMap.remove(contractAddress)
    }

    suspend fun getFeeLimit(
        currency: String,
        flag: String,
        walletApplication: AbsWalletApplication,
    ): BigDecimal? {
        // Cached by flag alone. The currency is sent in the request but is not part of the key, so
        // two currencies with the same flag share one cached limit.
        val cached = feeLimitMap.get(flag, false)
        if (cached != null && cached.success) {
            return cached.data.feeLimit
        }
        feeLimitMap.remove(flag)
        return try {
            val api = ApiService.rpc
            val deviceUuid = walletApplication.deviceId!!
            val param = Params(ParamsGetFeeLimit(deviceUuid, currency, flag))
            val resp = api.getFeeLimit(param)
            if (resp.success) {
                feeLimitMap.put(flag, resp)
                return resp.data.feeLimit
            }
            null
        } catch (e: Exception) {
            lwarn("getFeeLimit", "$flag:${e.stackTraceToString()}")
            return null
        }
    }

    suspend fun getTrxFeeMode(deviceUUid: String): Int? {
        val type = "TRX"
        val cached = trxFeeMode.get(type, false)
        if (cached != null && cached.success) {
            return cached.data.feeMode
        }
        trxFeeMode.remove(type)
        // Exceptions return null here without logging.
        val resp = try {
            val api = ApiService.rpc
            val param = Params(ParamsFeeMode(deviceUUid))
            api.getFeeMode(param)
        } catch (e: Exception) {
            return null
        }
        // Only a successful response is cached, and it is kept for 30 seconds.
        if (resp.success) {
            trxFeeMode.put(type, resp)
            return resp.data.feeMode
        }
        trxFeeMode.remove(type)
        return null
    }


    /**
     * Created lazily with one slot and a one-hour lifetime, because only the "adaFee" key is ever
     * stored.
     */
    private val adaFeeCache by lazy { LRUCache<String, Pair<String, String>>(1, 60 * 60 * 1000L) }//1小时刷新一次

    suspend fun getAdaFeeConstants(): Pair<String, String> {
        val key = "adaFee"
        val cached = adaFeeCache.get(key, false)
        // Any cached pair counts as a hit, since only successful responses are stored.
        if (cached != null) {
            return Pair(cached.first, cached.second)
        }
        val api = ApiService.rpc
        val param = Params(Any())
        // Exceptions from this call are not caught and reach the caller.
        val resp = api.getAdaFee(param)
        val data = if (resp.success) {
            Pair(resp.data.feeA, resp.data.feeB).also { adaFeeCache.put(key, it) }
        } else {
            // On an unsuccessful response, a fixed pair is returned but not cached, so the next
            // call asks the server again.
            Pair("0.0008", "0.155381")
        }
        return data
    }
}
