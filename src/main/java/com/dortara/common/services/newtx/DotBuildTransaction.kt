/*
 * Builds, signs and saves DOT transfers by passing each transaction through a chain of handlers.
 * Each handler defined here treats a batch one transaction at a time and forwards a transaction to
 * nextHandler only when its own step succeeds. The fee step signs a throwaway transaction with
 * fixed account values so the RPC can quote a fee. The account-info step stores the RPC result as
 * JSON in extraData, and the signing step later parses that JSON back into DotAccountInfo. Shard
 * wallets store serialized parameters in txParams, while other wallets store a signed hex string.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.net.ApiService
import com.dortara.common.net.DotExtras
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsDotPaymentQueryInfo
import com.dortara.common.net.ParamsGetNonce
import com.dortara.common.net.ResultDotPaymentQueryInfo
import com.dortara.common.services.DotMetadataCache
import com.dortara.common.utils.bip44.GoCoinHelper
import com.dortara.common.gson
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.serverTime
import com.dortara.common.toJson
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import wallet.proxy.libobj.DotAccountInfo
import wallet.proxy.libobj.DotTxParams

open class DotBuildTransaction(walletApplication: AbsWalletApplication) :
    BaseBuildTransaction(walletApplication) {
    /**
     * The handlers are registered in this sequence, so reordering them changes which fields are
     * already filled when a step runs; signing reads the extraData written by the account-info
     * handler.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(DotFeeHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(AmountCheckHandler(walletApplication, feeCalculator))
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .build()
    }

    override fun getExtraDataHandler(): TransactionHandler {
        return GetDotAccountInfoHandler(walletApplication)
    }

    /**
     * The choice is made each time the chain is built, so a change to isShardWallet only takes
     * effect for chains built afterwards.
     */
    override fun getCurrencySignHandler(): TransactionHandler {
        return if (walletApplication.localConfigService.isShardWallet) {
            DotShardSignTransactionHandler(walletApplication)
        } else {
            DotSignTransactionHandler(walletApplication)
        }
    }

    class DotFeeHandler(walletApplication: AbsWalletApplication) :
        FeeHandler(walletApplication) {
        override suspend fun doWork(
            currency: String,
            transactions: Collection<Transaction>
        ) {
            // A transaction whose fee lookup fails is logged and skipped; the rest of the batch
            // still proceeds.
            transactions.forEach { transaction ->
                try {
                    // Any failure in the lookup is caught below, including a missing shard key, a
                    // missing private key, a failed RPC or a wrong result type, so only that
                    // transaction is dropped.
                    val fee = getDotFee(transaction)
                    // The fee is stored as plain decimal text so it is never written in exponent
                    // notation.
                    transaction.feeStr = fee.toPlainString()
                    nextHandler?.handleTx(currency, listOf(transaction))
                } catch (e: Exception) {
                    lwarn(TAG, e.stackTraceToString())
                    updateErrorLog("2", transaction)
                    return@forEach
                }
            }
        }

        private suspend fun getDotFee(transaction: Transaction): BigDecimal {
            // Fixed account info, only used to build a transaction for fee estimation
            val accountInfo = DotAccountInfo(
                0,
                "0xe143f23803ac50e8f6f8e62695d1ce9e4e1d68aa36c1cd2cfd15340213f3423e",
                22,
                0,
                9430
            )
            val privateKey =
                if (walletApplication.localConfigService.isShardWallet) {
                    // first throws when no temporary key matches the currency; the catch in doWork
                    // turns that into a skipped transaction.
                    walletApplication.tempPrivateKeys.first { it.currency == transaction.currency }.privateKey
                } else {
                    walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                        ?: throw Exception("Get private key failed")
                }
            // The transaction is signed with the real key and the real target and amount, so the
            // quoted fee matches a transfer of this size.
            val hexString = GoCoinHelper.transactionByPrivateKey(
                transaction.currency!!,
                privateKey,
                DotTxParams(
                    transaction.targetAddress,
                    transaction.amountDecimal,
                    DotMetadataCache.getMedadata("DOT"),
                    accountInfo
                ), walletApplication.isDebug
            )
            // The RPC works out the fee from the encoded, signed transaction rather than from the
            // amount alone.
            val feeRet = ApiService.rpc.dotPaymentQueryInfo(
                Params(
                    ParamsDotPaymentQueryInfo(
                        hexString
                    )
                )
            )
            if (!feeRet.success) {
                throw Exception("获取矿工费失败")
            }
            // The cast assumes the RPC returns this result type on success; any other type throws,
            // and doWork then skips the transaction.
            return (feeRet.data as ResultDotPaymentQueryInfo).partialFee
        }
    }

    /**
     * This subclass builds the same parameters as normal signing but does not sign them, and it
     * leaves transactionTime unset.
     */
    private class DotShardSignTransactionHandler(walletApplication: AbsWalletApplication) :
        DotSignTransactionHandler(walletApplication) {
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val txParams = getTxParams(transaction)
            return if (txParams != null) {
                // The parameters are saved as JSON so the signature can be made elsewhere.
                transaction.txParams = txParams.toJson()
                true
            } else false
        }
    }

    /**
     * When signTransaction returns false, the transaction is not forwarded. An exception thrown
     * here is not caught in doWork, so any later transactions in the batch are not processed.
     */
    private open class DotSignTransactionHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication), SignTransactionInterface {
        override suspend fun doWork(
            currency: String,
            transactions: Collection<Transaction>
        ) {
            transactions.forEach { t ->
                if (signTransaction(t)) {
                    nextHandler?.handleTx(currency, listOf(t))
                }
            }
        }

        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val txParams = getTxParams(transaction)
            return if (txParams != null) {
                val currency = transaction.currency!!
                // A missing key throws instead of returning false, so the rest of the batch stops
                // as well.
                val addressPrivateKey = walletApplication.getAddressPrivateKey(transaction.sourceAddress) ?: throw Exception("Get private key failed")
                transaction.hexStr = GoCoinHelper.transactionByPrivateKey(currency,
                    addressPrivateKey, txParams,
                    walletApplication.isDebug
                )
                // The server clock is used here, not the device clock, so the saved time does not
                // depend on the phone's settings.
                transaction.transactionTime = serverTime()
                true
            } else false
        }

        /**
         * runBlocking makes this call wait for the metadata lookup before the parameters are
         * returned.
         */
        override suspend fun getTxParams(transaction: Transaction): DotTxParams? = runBlocking {
            val metaData = DotMetadataCache.getMedadata(transaction.currency!!)
            // The check covers a blank result and the literal text null, which can come from a
            // missing value that was serialized.
            if (metaData.isEmpty() || metaData == "null") {
                linfo(TAG, "获取DOT的MetaData失败")
                return@runBlocking null
            }
            // extraData must hold the JSON written by GetDotAccountInfoHandler; null or badly
            // formed JSON throws here.
            val extra = gson.fromJson(transaction.extraData, DotExtras::class.java)
            val nonce = extra.nonce ?: throw Exception("Nonce cannot be null")
            // Each runtime version field that is missing becomes 0, but a missing nonce has
            // already thrown.
            val accountInfo = DotAccountInfo(
                nonce.toInt(),
                extra.genesis,
                extra.runtimeVersion?.transactionVersion?.toInt() ?: 0,
                extra.runtimeVersion?.implVersion?.toInt() ?: 0,
                extra.runtimeVersion?.specVersion?.toInt() ?: 0
            )
            DotTxParams(
                transaction.targetAddress,
                transaction.amountDecimal,
                metaData,
                accountInfo
            )
        }
    }

    private class GetDotAccountInfoHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication),
        GetExtraDataInterface {
        override suspend fun doWork(
            currency: String,
            transactions: Collection<Transaction>
        ) {
            transactions.forEach { transaction ->
                getExtraData(transaction)?.let {
                    // A null or empty result drops the transaction without logging, so it never
                    // reaches signing or saving.
                    if (it.isNotEmpty()) {
                        transaction.extraData = it
                        nextHandler?.handleTx(currency, listOf(transaction))
                    }
                }
            }
        }

        /**
         * Any exception, including a null source address or currency, is logged and turned into
         * null, so a failure here never stops the batch.
         */
        override suspend fun getExtraData(transaction: Transaction): String? {
            return try {
                val result = ApiService.rpc.getDotAcountInfo(
                    Params(
                        ParamsGetNonce(
                            transaction.sourceAddress!!,
                            transaction.currency!!
                        )
                    )
                )
                // On success, the whole data object is re-serialized so the signing step can parse
                // it as DotExtras.
                if (result.success) result.data.toJson() else null
            } catch (e: Exception) {
                lwarn(TAG, e.stackTraceToString())
                null
            }
        }
    }
}
