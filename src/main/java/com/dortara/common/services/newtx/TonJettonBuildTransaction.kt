/*
 * Builds and signs jetton transfers on TON by extending the TON transaction builder with its own
 * handler chain, fee rule and signer. To sign, it resolves the sender's jetton wallet address over
 * RPC and caches it per address and flag. It also loads the account's seqno and status and reads
 * the forward TON amount, which is cached for five minutes. These values go into JettonTxParams,
 * which GoCoinHelper signs with the source address's private key. The fee calculator rejects any
 * transaction whose attached fee does not exceed that forward amount.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.gson
import com.dortara.common.linfo
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetJettonWalletAddress
import com.dortara.common.net.ResultGetTonAccountInfo
import com.dortara.common.serverTime
import com.dortara.common.utils.CurrencyUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.github.benmanes.caffeine.cache.Cache
import com.github.benmanes.caffeine.cache.Caffeine
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import wallet.proxy.libobj.JettonTxParams
import wallet.proxy.libobj.TxParams

open class TonJettonBuildTransaction(walletApplication: AbsWalletApplication) :
    TonBuildTransaction(walletApplication) {
    //cache key:address,flag
    private val jettonWalletAddressPool = HashMap<String, HashMap<String, String>>()
    /**
     * Only the key "forwardTon" is ever used. It expires five minutes after being written, so the
     * RPC is repeated at most once per window.
     */
    private val forwardTonCache: Cache<String, String> =
        Caffeine.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).build()

    /**
     * Handlers are registered with next in the order listed. The jetton signer comes from
     * getCurrencySignHandler, and AmountCheckHandler gets the JettonFeeCalculator through
     * feeCalculator.
     */
    override fun init(): TransactionHandler {
        val builder = WorkerChainBuilder()
        return builder
            //广播交易
            .next(BroadcastTxHandler(walletApplication))
            //检查交易参数
            .next(ValidateTxDataHandler(walletApplication))
            //计算fee
            .next(FeeHandler(walletApplication))
            //合并相同地址
            .next(GroupByAddressHandler(walletApplication))
            //检查余额
            .next(CalculateAvailableBalanceHandler(walletApplication))
            //检查金额
            .next(AmountCheckHandler(walletApplication, feeCalculator))
            //签名
            .next(getCurrencySignHandler())
            //保存交易
            .next(SaveTransactionHandler(walletApplication))
            .build()
    }

    /**
     * Its result is passed as the last JettonTxParams argument. Subclasses override it to supply
     * that value.
     */
    open fun getResponseAddress(transaction: Transaction): String {
        return ""
    }

    override fun getCurrencySignHandler(): TransactionHandler {
        return JettonSignTransactionHandler(walletApplication, GetTonAccountInfoHandler(walletApplication))
    }

    /**
     * Each access creates a new calculator instance.
     */
    override val feeCalculator: FeeCalculator get() {
        return JettonFeeCalculator()
    }

    inner class JettonFeeCalculator : FeeCalculator() {
        override suspend fun calculateFee(transaction: Transaction): BigDecimal {
            val forwardTon = getForwardTon(transaction)
            // The fee must be strictly greater than the forward amount. For example, a fee of 0.05
            // with a forward amount of 0.01 returns 0.05, while an equal fee of 0.01 throws.
            if (transaction.feeDecimal <= forwardTon) {
                linfo(TAG, "ForwardTon is bigger than attachTon")
                throw java.lang.Exception("ForwardTon is bigger than attachTon")
            }
            return transaction.feeDecimal
        }
    }

    /**
     * Only successful lookups are stored. A failed response, null data or an exception returns
     * null without caching, so the next call retries the RPC.
     */
    suspend fun getJettonWalletAddress(address: String, flag: String): String? {
        var pAddress: String? = jettonWalletAddressPool[address]?.get(flag)
        if (pAddress != null) {
            return pAddress
        }
        try {
            val result = ApiService.rpc.getJettonWalletAddress(
                Params(
                    ParamsGetJettonWalletAddress(address, flag)
                )
            )
            if (result.success && result.data != null) {
                pAddress = result.data!!
                // The inner map is created when the first flag for an address is stored.
                val hashPAddress = jettonWalletAddressPool[address]
                if (hashPAddress != null) {
                    hashPAddress[flag] = pAddress
                } else {
                    jettonWalletAddressPool[address] = hashMapOf(flag to pAddress)
                }
                return pAddress
            }
            return null
        } catch (e: Exception) {
            linfo(TAG, "getJettonWalletAddress error," + e.stackTraceToString())
        }
        return null
    }

    suspend fun getForwardTon(transaction: Transaction): BigDecimal {
        // The Caffeine loader is not a suspend function, so runBlocking bridges the RPC call. When
        // the call returns no data, the loader yields "0", which is cached like any other value.
        // When the call throws, the error propagates and nothing is cached.
        val chainInfoStr = forwardTonCache.get("forwardTon") {
            // When the response carries no data, "0" is returned and cached, which makes the
            // forward amount zero for the whole window.
            var ret = "0"
            runBlocking {
                try {
                    val result = ApiService.rpc.getJettonForwardAmount(Params(Any()))
                    if (result.data != null) {
                        ret = result.data!!
                    }
                } catch (e: Exception) {
                    linfo(TAG, "getForwardTon error," + e.stackTraceToString())
                    throw e
                }
            }
            return@get ret
        }
        linfo(TAG, "getForwardTon:" + chainInfoStr)
        if (chainInfoStr == null) {
            return BigDecimal.ZERO
        }
        // The cached string is in TON base units and is divided by 10 raised to the TON decimal
        // count. For example, "10000000" with 9 decimals gives 0.01.
        return BigDecimal(chainInfoStr).divide(
            BigDecimal.TEN.pow(CurrencyUtils.getCurrencyDecimal("TON", walletApplication.deviceId!!, "TON"))
        )
    }

    inner class JettonSignTransactionHandler(
        walletApplication: AbsWalletApplication,
        private val tonAccountInfoHandler: GetTonAccountInfoHandler
    ) : TransactionHandler(walletApplication), SignTransactionInterface {
        // Signs each transaction and passes every signed one on to the next handler
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            // Each transaction is signed and forwarded on its own. A transaction whose signing
            // returns false is dropped without reaching the next handler, while exceptions
            // propagate out of the loop.
            for (transaction in transactions) {
                if (signTransaction(transaction)) {
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        override suspend fun signTransaction(transaction: Transaction): Boolean {
            // A missing jetton wallet address makes getTxParams return null, so the transaction is
            // reported as unsigned.
            val txParams = getTxParams(transaction) ?: return false
            //签名
            transaction.hexStr = GoCoinHelper.transactionByPrivateKey(
                transaction.currency!!,
                walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                    ?: throw Exception("Get private key failed"),
                txParams,
                walletApplication.isDebug
            )
            // The transaction time is set only after a signature has been produced.
            transaction.transactionTime = serverTime()
            return true
        }

        override suspend fun getTxParams(transaction: Transaction): TxParams? {
            // The sender's jetton wallet for the token identified by flag, taken from the pool or
            // fetched once.
            val jettonTokenAddress = getJettonWalletAddress(
                transaction.sourceAddress!!, transaction.flag!!
            )
            if (jettonTokenAddress == null) {
                linfo(TAG, "${transaction.recordId} 获取jetton token address失败")
                return null
            }
            val extraData = tonAccountInfoHandler.getExtraData(transaction)
            // Missing account info throws, unlike a missing jetton address, which only skips the
            // transaction.
            if (extraData == null) {
                throw Exception("获取TON account info失败")
            }
            val resultGetTonAccountInfo = gson.fromJson(extraData, ResultGetTonAccountInfo::class.java)
            // A missing seqno falls back to 0.
            val seqno = resultGetTonAccountInfo.seqno?.toInt() ?: 0
            // The raw account-info JSON is kept on the transaction.
            transaction.extraData = extraData
            //获取forward amount
            val forwardTon = getForwardTon(transaction)
            // The bounce-related boolean is true only when the account status equals 2. The
            // forward amount is read again here, normally from the five-minute cache.
            return JettonTxParams(
                transaction.amountDecimal,
                transaction.feeDecimal,
                serverTime() + 300_000L,
                forwardTon,
                seqno,
                transaction.sourceAddress!!,
                jettonTokenAddress,
                resultGetTonAccountInfo.status == 2,
                transaction.memo,
                transaction.targetAddress,
                transaction.accuracy!!,
                transaction.flag!!,
                getResponseAddress(transaction)
            )
        }
    }
}
