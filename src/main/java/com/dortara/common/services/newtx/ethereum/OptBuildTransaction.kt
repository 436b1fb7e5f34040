/*
 * Extends the Ethereum transaction builder so that its fee estimate adds an L1 fee to the gas fee.
 * The calculator reads the gas limit, then asks OptL1FeeCache for the L1 fee. On a cache miss, the
 * cache builds an unsigned transaction and sends its hex to the RPC getL1Fee call. The cache is
 * one shared object, keyed by record id.
 */
package com.dortara.common.services.newtx.ethereum

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.EthTrxExtraData
import com.dortara.common.db.Transaction
import com.dortara.common.lwarn
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetL1Fee
import com.dortara.common.net.ResultGetL1Fee
import com.dortara.common.services.newtx.FeeCalculator
import com.dortara.common.utils.bip44.GoCoinHelper
import com.github.benmanes.caffeine.cache.Caffeine
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.web3j.utils.Convert
import wallet.common.constant.Constants
import wallet.proxy.libobj.EthTxParams
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

open class OptBuildTransaction(
    override val walletApplication: AbsWalletApplication,
) : EthBuildTransaction(walletApplication) {

    /**
     * A new calculator is built on every access; it keeps no state, because cached fees live in
     * OptL1FeeCache.
     */
    override val feeCalculator: FeeCalculator get() {
        return OptFeeCalculator(walletApplication)
    }

    private class OptFeeCalculator(
        private val walletApplication: AbsWalletApplication,
    ) : FeeCalculator() {

        override suspend fun calculateFee(transaction: Transaction): BigDecimal {
            // Falls back to the default ETH gas limit when there is no extra JSON; otherwise it
            // uses the parsed gasLimit field.
            val gasLimit = if (transaction.trxExtData.isNullOrEmpty()) {
                Constants.GasLimit.ETH.toBigDecimal()
            } else {
                val extraData = Gson().fromJson(transaction.trxExtData, EthTrxExtraData::class.java)
                extraData.gasLimit
            }
            // accelerated transactions already carry the full fee
            val fee = if (transaction.accelerate != true)
                // Example: an L1 fee of 1000, feeDecimal 2000000000 and gas limit 21000 give
                // 42000000001000 wei, which is 0.000042000000001 ETH.
                OptL1FeeCache.getL1Fee(transaction, walletApplication).toBigDecimal()
                    .plus(transaction.feeDecimal * gasLimit)
            else
                transaction.feeDecimal

            return Convert.fromWei(fee, Convert.Unit.ETHER)
        }
    }

    object OptL1FeeCache {
        // expire time 5 min
        private val l1FeeMap = Caffeine.newBuilder()
            .expireAfterWrite(5, TimeUnit.MINUTES)
            .build<String, String>()

        /**
         * On a miss, runBlocking holds the calling thread until the online fetch ends. A failed
         * fetch throws out of here, with nothing stored.
         */
        fun getL1Fee(transaction: Transaction, walletApplication: AbsWalletApplication): String {
            var l1Fee = l1FeeMap.getIfPresent(transaction.recordId)
            if (l1Fee.isNullOrEmpty()) {
                runBlocking {
                    l1FeeMap.put(transaction.recordId, getL1FeeOnline(transaction, walletApplication))
                }
            }
            // Returns what the cache now holds rather than the fetched value itself.
            l1Fee = l1FeeMap.getIfPresent(transaction.recordId)
            return l1Fee ?: throw Exception("${transaction.recordId} 获取${transaction.currency} l1Fee失败")
        }

        private suspend fun getL1FeeOnline(transaction: Transaction, walletApplication: AbsWalletApplication): String {
            // A missing or non-numeric extraData gives nonce 0.
            val nonce = transaction.extraData?.toLongOrNull() ?: 0L
            val currency = transaction.currency!!
            val targetAddress = transaction.targetAddress
            val amount = transaction.amountDecimal
            val gasPrice = transaction.feeDecimal.toBigInteger()
            // Same gas limit rule as calculateFee, but as a BigInteger.
            val gasLimit = if (transaction.trxExtData.isNullOrEmpty()) {
                Constants.GasLimit.ETH
            } else {
                val extraData = Gson().fromJson(transaction.trxExtData, EthTrxExtraData::class.java)
                extraData.gasLimit.toBigInteger()
            }
            var transactionData = GoCoinHelper.generateUnsignedTransaction(
                currency = currency,
                EthTxParams(targetAddress, amount, nonce, gasPrice, gasLimit),
                walletApplication.isDebug
            )
            try {
                val res = ApiService.rpc.getL1Fee(
                    Params(
                        ParamsGetL1Fee(
                            rawHex = transactionData,
                            currency = transaction.currency!!,
                            deviceUuid = walletApplication.deviceId!!
                        )
                    )
                )
                // An unsuccessful response falls through to the exception below.
                if (res.success) {
                    return (res.data as ResultGetL1Fee).l1Fee
                }
            } catch (e: Exception) {
                // Logs the failure, then rethrows it; there is no fallback fee.
                lwarn(javaClass.simpleName, e.stackTraceToString())
                throw e
            }
            throw Exception("获取${transaction.currency} l1Fee失败")
        }
    }
}
