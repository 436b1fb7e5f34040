/*
 * Caches balances per main chain: getInstance maps a currency to its main chain and returns one
 * shared cache for it, so currencies on the same chain share entries. Fungible balances are keyed
 * by address then flag, NFT balances by address, flag and tokenId; a miss fetches from the network
 * and stores the result. minus updates a cached balance locally, and clearBalance or clearAll drop
 * entries so the next read fetches again.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.linfo
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetNftBalance
import com.dortara.common.utils.CurrencyUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import java.math.BigDecimal

class BalanceCache private constructor(private val chainName: String) {
    private val addressBalance = HashMap<String, HashMap<String, BigDecimal>>()
    private val addressNftBalance = HashMap<String, HashMap<String, HashMap<String, String>>>()

    fun clearBalance(address: String, flag: String? = null) {
        if (flag != null) {
            addressBalance[address]?.remove(flag)
        } else {
            addressBalance.remove(address)
        }

    }

    /**
     * Returns the cached value if present; otherwise requires walletApplication.deviceId to be
     * non-null, fetches the balance string and caches it only when non-null, so a null result is
     * fetched again on the next call.
     */
    suspend fun getBalance(currency: String, address: String, flag: String, walletApplication: AbsWalletApplication): BigDecimal? {
        if (addressBalance[address] != null && addressBalance[address]!![flag] != null) {
            return addressBalance[address]!![flag]
        }
        val deviceId = walletApplication.deviceId!!
        val balanceStr: String? = CurrencyUtils.getBalance(currency, flag, address, deviceId)
        if (balanceStr != null) {
            if (addressBalance[address] == null) {
                val cur = HashMap<String, BigDecimal>()
                cur[flag] = BigDecimal(balanceStr)
                addressBalance[address] = cur
            } else {
                addressBalance[address]!![flag] = BigDecimal(balanceStr)
            }
        }
        return balanceStr?.let { BigDecimal(it) }
    }

    suspend fun getNftBalance(
        currency: String, address: String,
        flag: String, tokenId: String
    ): String? {
        if (addressNftBalance[address] != null && addressNftBalance[address]!![flag] != null && addressNftBalance[address]!![flag]!![tokenId] != null) {
            return addressNftBalance[address]!![flag]!![tokenId]
        }
        val balanceRes = ApiService.rpc.getNftBalance(
            Params<ParamsGetNftBalance>(ParamsGetNftBalance(currency, flag, tokenId, address))
        )
        // Throws if the response has no data; nothing is cached in that case.
        val balance = balanceRes.data!!.balance
        // cache balance info
        if (addressNftBalance[address] != null && addressNftBalance[address]!![flag] != null) {
            addressNftBalance[address]!![flag]!![tokenId] = balance
        } else {
            val nftCache = HashMap<String, HashMap<String, String>>()
            val nftTokenCache = HashMap<String, String>()
            nftTokenCache[tokenId] = balance
            nftCache[flag] = nftTokenCache
            addressNftBalance[address] = nftCache
        }
        return balance
    }

    /**
     * Only adjusts an existing cached entry, for example a cached 10 minus 3 stores and returns 7;
     * with no cached value it returns null and nothing is stored.
     */
    fun minus(address: String, flag: String, amount: BigDecimal): BigDecimal? {
        if (addressBalance[address] != null) {
            val old = addressBalance[address]!![flag]
            if (old != null) {
                val newBalance = old.subtract(amount)
                addressBalance[address]!![flag] = newBalance
                return newBalance
            }
        }
        return null
    }

    /**
     * Only the fungible balance map is cleared; cached NFT balances remain.
     */
    fun clearAll() {
        linfo(javaClass.simpleName, "$chainName clear all")
        addressBalance.clear()
    }

    companion object {
        private val cacheByChain: MutableList<BalanceCache> = ArrayList()

        fun getInstance(currency: String): BalanceCache {
            val mainChain = GoCoinHelper.mapMainCurrency(currency)
            // The list lookup and insertion run under one lock so two callers for the same chain
            // cannot each add an instance.
            synchronized(this) {
                var instance = cacheByChain.firstOrNull { it.chainName == mainChain }
                if (instance == null) {
                    instance = BalanceCache(mainChain)
                    cacheByChain.add(instance)
                }
                return instance
            }
        }
    }
}
