/*
 * Holds currency code constants and helpers that turn raw balances from the RPC service into
 * decimal strings. getBalance first counts which call site asked. It then fetches the raw integer
 * balance and asks getCurrencyDecimal for the decimals of the currency and flag pair. That lookup
 * serves from an in-memory config list and, on a miss, reloads the whole list from the server
 * under a lock before looking again. The per-caller counts live in a shared map that
 * printBalanceCallerData logs, and an error while counting switches counting off. Two mapping
 * helpers rename chain names and linked chains to base currency codes.
 */
package com.dortara.common.utils

import com.dortara.common.linfo
import com.dortara.common.lprint
import com.dortara.common.net.ApiService
import com.dortara.common.net.CurrencyConfigParam
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetBalance
import com.dortara.common.net.ParamsGetNftBalance
import com.dortara.common.net.ServerCurrency
import com.dortara.common.toJson
import java.math.BigDecimal
import java.math.BigInteger
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking

/**
 * 货币工具类
 */
object CurrencyUtils {

    // 常量定义
    const val CURRENCY_BTC = "BTC"
    const val CURRENCY_ETH = "ETH"
    const val CURRENCY_ETHW = "ETHW"

    const val CURRENCY_ZEC = "ZEC"
    const val CURRENCY_XRP = "XRP"
    const val CURRENCY_HT = "HT"
    const val CURRENCY_WYZ = "WYZ"
    const val CURRENCY_BNB = "BNB"
    const val CURRENCY_OKT = "OKT"
    const val CURRENCY_DASH = "DASH"
    const val CURRENCY_ETC = "ETC"
    const val CURRENCY_LTC = "LTC"
    const val CURRENCY_EOS = "EOS"
    const val CURRENCY_TRX = "TRX"
    const val CURRENCY_ATOM = "ATOM"
    const val CURRENCY_BCH = "BCH"
    const val CURRENCY_BSV = "BSV"

    const val CURRENCY_SPL = "SPL"
    const val CURRENCY_SOL = "SOL"
    const val CURRENCY_DOGE = "DOGE"
    const val CURRENCY_ERC20 = "ERC20"
    const val CURRENCY_ERC721 = "ERC721"
    const val CURRENCY_ERC1155 = "ERC1155"
    const val CURRENCY_MERL = "MERL"
    const val CURRENCY_MERL_ERC20 = "MERL_ERC20" // MERL's ERC20 token
    const val CURRENCY_WRC20 = "WRC20"
    const val CURRENCY_KIP20 = "KIP20"
    const val CURRENCY_HRC20 = "HRC20"
    const val CURRENCY_TRC20 = "TRC20"
    const val CURRENCY_OMNI = "OMNI"
    const val CURRENCY_LUNC = "LUNC"
    const val CURRENCY_BEP20 = "BEP20"

    const val CURRENCY_BONE = "BONE"

    const val CURRENCY_MATIC = "MATIC"
    const val CURRENCY_MATIC_ERC20 = "MATIC_ERC20"
    const val CURRENCY_BONE_ERC20 = "BONE_ERC20"
    const val CURRENCY_AVAXC = "AVAXC"
    const val CURRENCY_AVAXC_ERC20 = "AVAXC_ERC20"
    const val CURRENCY_AVAXX = "AVAXX"
    const val CURRENCY_HBAR = "HBAR"
    const val CURRENCY_NEAR = "NEAR"
    const val CURRENCY_AB = "AB"
    const val CURRENCY_AB_ERC20 = "AB_ERC20"
    const val CURRENCY_BRC20 = "BRC20"
    const val CURRENCY_BOR_BRC20 = "BOR_BRC20"
    const val CURRENCY_BOR = "BOR"
    const val CURRENCY_MATCH = "MATCH"
    const val CURRENCY_MATCH_ERC20 = "MATCH_ERC20"
    const val CURRENCY_FIL = "FIL"
    const val CURRENCY_ADA = "ADA"
    const val CURRENCY_DOT = "DOT"
    const val CURRENCY_AMB = "AMB"
    const val CURRENCY_AMB_ERC20 = "AMB_ERC20"
    const val CURRENCY_TON = "TON"
    const val CURRENCY_BASE = "BASE"
    const val CURRENCY_BASE_ERC20 = "BASE_ERC20"

    const val CURRENCY_FTM = "FTM"
    const val CURRENCY_FTM_ERC20 = "FTM_ERC20"

    const val CURRENCY_SONIC = "SONIC"
    const val CURRENCY_SONIC_ERC20 = "SONIC_ERC20"
    const val CURRENCY_ALGO = "ALGO"

    const val CURRENCY_OPT = "OPT"
    const val CURRENCY_OPT_ERC20 = "OPT_ERC20"
    const val CURRENCY_ARB1 = "ARB1"
    const val CURRENCY_ARB1_ERC20 = "ARB1_ERC20"

    const val CURRENCY_ELY = "ELY"
    const val CURRENCY_ELY_ERC20 = "ELY_ERC20"
    const val CURRENCY_XDAI = "XDAI"
    const val CURRENCY_XDAI_ERC20 = "XDAI_ERC20"

    const val CURRENCY_XYM = "XYM"
    const val CURRENCY_XYM_TOKEN = "XYM_TOKEN"

    const val CURRENCY_XLM = "XLM"

    const val CURRENCY_JETTON = "JETTON"

    /**
     * Swapped wholesale on each successful reload, and read or replaced only inside the lock in
     * getCurrencyDecimal.
     */
    private var currencyConfig: MutableList<ServerCurrency> = mutableListOf()
    /**
     * Once true, getBalance skips caller counting and its logging entirely.
     */
    var balanceCallerException = false

    /**
     * Counts getBalance calls per call-site string from getCallerInfo, e.g. "a.B.c():42" maps to 3
     * after three calls from that line.
     */
    private val balanceCaller = ConcurrentHashMap<String, Int>()

    /**
     * Matches currency exactly and flag ignoring case, with flag defaulting to the currency code
     * itself; returns -1 when the pair is still absent after a reload.
     */
    fun getCurrencyDecimal(currency: String, deviceUuid: String, flag: String? = currency): Int {
        // Only one thread looks up or reloads at a time, and runBlocking keeps this thread, and so
        // the lock, held until the request finishes.
        synchronized(this) {
            val item = currencyConfig.find { it.currency == currency && it.flag.equals(flag, ignoreCase = true) }
            if (item != null) return item.decimals

            // Not cached yet: reload the currency config from the server, then look again
            return runBlocking {
                // Any thrown error becomes null, so a failed request leaves the previous list in
                // place and the second lookup runs against it.
                val resp = runCatching { ApiService.rpc.getCurrency(Params(dataObj = CurrencyConfigParam(deviceUuid))) }.getOrNull()
                if (resp?.success == true) {
                    // A successful response replaces the cache entirely, dropping entries the
                    // server no longer returns.
                    currencyConfig = resp.data.toMutableList()
                }
                currencyConfig.find {
                    it.currency == currency && it.flag.equals(flag, ignoreCase = true)
                }?.decimals ?: -1
            }
        }
    }

    /**
     * Returns the first stack frame that no filter excludes, formatted as class.method():line; if
     * every frame is excluded the result reads "null.null():null".
     */
    fun getCallerInfo(): String {
        val stackTrace = Thread.currentThread().stackTrace
        var caller: StackTraceElement? = null
        for (e in stackTrace) {
            val className = e.className
            // Drops frames from the thread, the Kotlin runtime, the VM stack and this object, so
            // the frame kept is the code that called into getBalance; a caller class whose name
            // contains any of these substrings is dropped too.
            if (className.contains("Thread") || className.contains("getCallerInfo") || className.contains("kotlin") || className.contains("dalvik.system.VMStack") || className.contains("CurrencyUtils")) {
                continue
            } else {
                caller = e
                break
            }
        }
        return "${caller?.className}.${caller?.methodName}():${caller?.lineNumber}"
    }

    fun printBalanceCallerData() {
        linfo("CallGetBalance:", balanceCaller.toJson())
    }

    /**
     * Returns the balance as a plain decimal string, or null when the request throws, reports no
     * success or the decimals stay unknown.
     */
    suspend fun getBalance(currency: String, flag: String, address: String, deviceUuid: String): String? {
        if (!balanceCallerException) {
            try {
                val caller = getCallerInfo()
                // merge adds 1 atomically to this call site's count, starting at 1 when the key is
                // absent.
                balanceCaller.merge(caller, 1, Int::plus)
            } catch (e: Exception) {
                linfo("getBalanceDia", e.stackTraceToString())
                balanceCallerException = true
            }
            lprint(balanceCaller.toJson())
        }
        val result = runCatching { ApiService.rpc.getAmount(Params(dataObj = ParamsGetBalance(currency, address, flag))) }.getOrNull()
        if (result?.success == true) {
            // Passing flag ties the decimal lookup to the same pair the balance was fetched for; a
            // cache miss here blocks on a config reload.
            val decimal = getCurrencyDecimal(currency, deviceUuid, flag)
            if (decimal != -1) {
                // Shifts the raw integer by the decimals, e.g. raw 1500000000000000000 with 18
                // decimals gives "1.5"; dividing by a power of ten always terminates, and
                // toPlainString avoids exponent notation.
                return BigDecimal(result.data.balance).divide(BigDecimal(BigInteger.valueOf(10).pow(decimal))).toPlainString()
            }
        }
        return null
    }

    /**
     * Returns the server's balance string as is, with no decimal scaling, or null on any failure.
     */
    suspend fun getNftBalance(currency: String, flag: String, tokenId: String, address: String): String? {
        val result = runCatching { ApiService.rpc.getNftBalance(Params(dataObj = ParamsGetNftBalance(currency, flag, tokenId, address))) }.getOrNull()
        return if (result?.success == true) {
            result.data.balance
        } else null
    }

    // chain -> currency mapping
    fun chainToCurrency(chainName: String): String {
        // Names not listed pass through unchanged, so "ETH" stays "ETH".
        return when (chainName) {
            "BSC" -> "BNB"
            "OKC" -> "OKT"
            "HECO" -> "HT"
            "SHIB" -> "BONE"
            else -> chainName
        }
    }

    // map linked chains to ETH and their tokens to ERC20
    fun mapLinkedCurrency(currency: String): String {
        // Only the listed codes are remapped; MATIC_ERC20, for example, is returned unchanged.
        return when (currency) {
            CURRENCY_MERL_ERC20, CURRENCY_AMB_ERC20, CURRENCY_BASE_ERC20, CURRENCY_BONE_ERC20 -> CURRENCY_ERC20
            CURRENCY_AMB, CURRENCY_BASE, CURRENCY_BONE, CURRENCY_MERL -> CURRENCY_ETH
            else -> currency
        }
    }
}
