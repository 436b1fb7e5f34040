package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.gson
import com.dortara.common.lwarn
import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetSolComputeBudget
import com.dortara.common.net.ParamsGetSolNonce
import com.dortara.common.net.ParamsGetSolNonceAccounts
import com.dortara.common.net.ParamsGetSolRecentBlockHash
import com.dortara.common.net.ResultGetSolComputeBudget
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.annotations.SerializedName
import wallet.proxy.libobj.SolanaTxParams
import wallet.proxy.libobj.TxParams

/**
 * SOL transfers, and the nonce account transactions (type 33 creates one, type 34 withdraws
 * one). A transaction signs with a durable nonce when trxExtData names a source nonce account,
 * else with the latest block hash; either way the value is in extraData.
 */
open class SolBuildTransaction(walletApplication: AbsWalletApplication) : BaseBuildTransaction(walletApplication) {

    companion object {
        /**
         * The server's compute unit limit and price. An accelerated record carries its own price in
         * trxExtData, which replaces the server's.
         */
        suspend fun getComputeBudget(tx: Transaction, deviceId: String): ResultGetSolComputeBudget {
            val result = ApiService.rpc.getSolComputeBudget(Params(ParamsGetSolComputeBudget(deviceId)))
            if (!result.success) throw Exception("获取SOL compute budget失败: ${result.msg}")
            val price = tx.trxExtData?.takeIf { it.isNotEmpty() }
                ?.let { gson.fromJson(it, SolTrxExtraData::class.java)?.computeUnitPrice?.toLongOrNull() }
            return if (price != null) result.data.copy(computeUnitPrice = price) else result.data
        }
    }

    override fun init(): TransactionHandler {
        // The nonce accounts are read before the extra data step picks the nonce or block hash,
        // and that step runs just before signing.
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(NonceAccountHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(AmountCheckHandler(walletApplication, feeCalculator))
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .build()
    }

    override fun getExtraDataHandler(): TransactionHandler = GetSolRecentBlockHashHandler(walletApplication)

    override fun getCurrencySignHandler(): TransactionHandler {
        return if (walletApplication.localConfigService.isShardWallet) {
            SolShardSignTransactionHandler(walletApplication)
        } else {
            SolSignTransactionHandler(walletApplication)
        }
    }

    /**
     * JSON kept in Transaction.trxExtData: the nonce account the transaction signs with, the nonce
     * account a type 34 withdraws from, and an accelerated record's compute unit price.
     */
    data class SolTrxExtraData(
        @SerializedName("sourceNonceAccount") val sourceNonceAccount: String = "",
        @SerializedName("targetNonceAccount") val targetNonceAccount: String = "",
    ) {
        @SerializedName("computeUnitPrice")
        var computeUnitPrice: String? = null
    }

    /**
     * One entry of the server's nonce account list for an address.
     */
    data class NonceAccountCacheObj(@SerializedName("nonceAccount") val nonceAccount: String)

    /**
     * Reads each source address's nonce accounts from the server before the batch goes on, so the
     * later steps see the current list.
     */
    class NonceAccountHandler(walletApplication: AbsWalletApplication) : TransactionHandler(walletApplication) {

        private companion object {
            // address -> nonce accounts, replaced whole on every successful read.
            @Volatile
            var nonceAccountCache: Map<String, Set<String>> = NonceAccountCacheInit()
        }

        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            transactions.mapNotNull { it.sourceAddress }.distinct().forEach { loadNonceAccounts(it) }
            nextHandler?.handleTx(currency, transactions)
        }

        /**
         * The address's nonce accounts, from the server, else from the cache once read. Null when
         * neither has them.
         */
        suspend fun getNonceAccounts(address: String): List<String>? {
            return loadNonceAccounts(address) ?: nonceAccountCache[address]?.toList()
        }

        private suspend fun loadNonceAccounts(address: String): List<String>? {
            return try {
                val result = ApiService.rpc.getSolNonceAccount(
                    Params(ParamsGetSolNonceAccounts(address, walletApplication.deviceId!!))
                )
                if (!result.success) return null
                val accounts = result.data.nonceAccounts.map { it.nonceAccount }
                nonceAccountCache = nonceAccountCache + (address to accounts.toSet())
                accounts
            } catch (e: Exception) {
                lwarn(TAG, e.stackTraceToString())
                null
            }
        }
    }

    private class GetSolRecentBlockHashHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication), GetExtraDataInterface {

        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (transaction in transactions) {
                // A transaction without a block hash stops here.
                transaction.extraData = getExtraData(transaction) ?: continue
                nextHandler?.handleTx(currency, listOf(transaction))
            }
        }

        override suspend fun getExtraData(transaction: Transaction): String? {
            val nonceAccount = transaction.trxExtData?.takeIf { it.isNotEmpty() }
                ?.let { gson.fromJson(it, SolTrxExtraData::class.java)?.sourceNonceAccount }
            if (!nonceAccount.isNullOrEmpty()) {
                val nonce = ApiService.rpc.getSolNonce(Params(ParamsGetSolNonce(nonceAccount, walletApplication.deviceId!!)))
                return if (nonce.success) nonce.data.nonce else null
            }
            val result = ApiService.rpc.getSolRecentBlockHash(
                Params(ParamsGetSolRecentBlockHash(transaction.currency!!))
            )
            return if (result.success) result.data.blockHash else null
        }
    }

    open class SolSignTransactionHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication), SignTransactionInterface {

        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (transaction in transactions) {
                if (signTransaction(transaction)) {
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val txParams = getTxParams(transaction) ?: return false
            val privateKey = walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                ?: throw Exception("Get private key failed")
            transaction.hexStr = GoCoinHelper.transactionByPrivateKey(
                transaction.currency!!, privateKey, txParams, walletApplication.isDebug
            )
            transaction.transactionTime = serverTime()
            return true
        }

        override suspend fun getTxParams(transaction: Transaction): TxParams? {
            val extra = if (!transaction.trxExtData.isNullOrEmpty()) {
                gson.fromJson(transaction.trxExtData, SolTrxExtraData::class.java)
            } else {
                SolTrxExtraData()
            }
            val computeBudget = computeBudget(transaction)
            // Type 33 creates the nonce account derived from the source address and createTime
            // (see GoCoinHelper.generateSolNonceAccount), funded with the amount; type 34 withdraws
            // the target nonce account.
            return SolanaTxParams(
                transaction.sourceAddress!!,
                transaction.targetAddress,
                transaction.amountDecimal,
                transaction.feeDecimal,
                transaction.memo,
                transaction.extraData!!,
                nonceAccount = extra.sourceNonceAccount,
                txType = transaction.type,
                nonceAccountSeed = if (transaction.type == 33) transaction.createTime.toString() else null,
                minRentLamports = if (transaction.type == 33) transaction.amountDecimal.movePointRight(9).toLong() else null,
                withdrawNonceAccount = if (transaction.type == 34) extra.targetNonceAccount else null,
                computeUnitLimit = computeBudget.computeUnitLimit,
                computeUnitPrice = computeBudget.computeUnitPrice
            )
        }
    }

    /**
     * Shard wallets are not signed here: only the params are stored as JSON in txParams.
     */
    class SolShardSignTransactionHandler(walletApplication: AbsWalletApplication) :
        SolSignTransactionHandler(walletApplication) {
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            transaction.txParams = (getTxParams(transaction) ?: return false).toJson()
            return true
        }
    }
}
