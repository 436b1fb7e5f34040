/*
 * Builds and runs the handler pipeline for ALGO transfers. It chains validation, fee, grouping,
 * balance, an ALGO amount check, fetching network parameters, signing and saving handlers in the
 * listed order. Each ALGO-specific handler works on one transaction at a time and forwards a
 * single-item list only when its step succeeds. Parameters fetched over RPC are stored as JSON in
 * extraData, and the sign handler later parses them into AlgoTxParams. Shard wallets skip local
 * signing and store the serialized parameters instead.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.lwarn
import com.dortara.common.net.AlgoExtraData
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.Gson
import java.math.BigDecimal
import wallet.proxy.libobj.AlgoTxParams

open class AlgoBuildTransaction : BaseBuildTransaction {

    constructor(walletApplication: AbsWalletApplication) : super(walletApplication)

    /**
     * Shard wallets get a handler that only records the serialized parameters in txParams and
     * needs no private key; other wallets sign locally.
     */
    override fun getCurrencySignHandler(): TransactionHandler {
        return if (walletApplication.localConfigService.isShardWallet) {
            AlgoShardSignTransactionHandler(walletApplication)
        } else {
            AlgoSignTransactionHandler(walletApplication)
        }
    }

    /**
     * The order matters: the amount check relies on balances computed by the handlers added before
     * it, and the sign handler parses the extraData that getExtraDataHandler writes just before
     * it.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(AlgoAmountCheckHandler(walletApplication, feeCalculator))
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .build()
    }

    override fun getExtraDataHandler(): TransactionHandler {
        return GetAlgoParamsHandler(walletApplication)
    }

    private class AlgoShardSignTransactionHandler(walletApplication: AbsWalletApplication) :
        AlgoSignTransactionHandler(walletApplication) {

        /**
         * Returns true without setting hexStr or transactionTime, so the next handler receives
         * only the JSON parameters in txParams.
         */
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val txParams = getTxParams(transaction)
            val txParamsJson = txParams.toJson()
            transaction.txParams = txParamsJson
            return true
        }

    }

    protected open class AlgoSignTransactionHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication),
        SignTransactionInterface {
        /**
         * A false result drops only that transaction, but an exception from signTransaction, such
         * as a missing private key, leaves the loop and skips the remaining transactions.
         */
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (transaction in transactions) {
                if (signTransaction(transaction)) {
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        /**
         * Throws when no private key is found for the source address, and the !! on currency
         * throws when it is null.
         */
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val txParams = getTxParams(transaction)
            transaction.hexStr = GoCoinHelper.transactionByPrivateKey(
                transaction.currency!!,
                walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                    ?: throw Exception("Get private key failed"),
                txParams,
                walletApplication.isDebug)
            transaction.transactionTime = serverTime()
            return true
        }

        override suspend fun getTxParams(transaction: Transaction): AlgoTxParams {
            // extraData must hold the JSON written by GetAlgoParamsHandler; lastRound is converted
            // with toLong() and sourceAddress must be non-null.
            val extraDataObject = Gson().fromJson(transaction.extraData, AlgoExtraData::class.java)
            val algoTxParams = AlgoTxParams(
                transaction.amountDecimal,
                transaction.feeDecimal,
                transaction.memo,
                transaction.sourceAddress!!,
                extraDataObject.lastRound.toLong(),
                extraDataObject.genesisId,
                extraDataObject.genesisHash,
                true,
                transaction.targetAddress,
            )
            return algoTxParams
        }

    }

    private class GetAlgoParamsHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication),
        GetExtraDataInterface {
        /**
         * Transactions whose fetch returns null are not passed on, so they never reach signing or
         * saving.
         */
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (transaction in transactions) {
                getExtraData(transaction)?.also { json ->
                    transaction.extraData = json
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        /**
         * Makes one RPC call per transaction and re-serializes the result data as JSON. It returns
         * null both when the call reports failure and when it throws; only the thrown case is
         * logged.
         */
        override suspend fun getExtraData(transaction: Transaction): String? {
            try {
                val result = ApiService.rpc.getAlgoTransactionParams(Params(Any()))
                if (result.success) {
                    return Gson().toJson(result.data)
                }
            } catch (e: Exception) {
                lwarn(TAG, "获取ALGO extra data失败")
                lwarn(TAG, e.stackTraceToString())
            }
            return null
        }
    }

    class AlgoAmountCheckHandler(
        walletApplication: AbsWalletApplication,
        feeCalculator: FeeCalculator
    ) :
        AmountCheckHandler(walletApplication, feeCalculator) {

        /**
         * Reserve counted for each asset the address holds.
         */
        private val ALGO_MIN_BALANCE_PER_ASSET = BigDecimal.valueOf(0.1)
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            // Sorting by ascending amount checks smaller transfers first. Because a failed check
            // breaks the loop, every larger transfer after it is also left unforwarded.
            val txs = transactions.sortedBy { it.amountDecimal }
            for (transaction in txs) {
                try {
                    /* 检查余额 */
                    val assets = getAlgoAddressAssets(transaction.sourceAddress!!)
                    // Example: with one asset, 0.1 × 1 gives a scale-1 value of 0.1, which
                    // checkAmount receives as the reserve.
                    val reserve = (ALGO_MIN_BALANCE_PER_ASSET * BigDecimal.valueOf(assets.toLong())).setScale(1)
                    if (!checkAmount(transaction, reserve)) {
                        break
                    }
                    //finish check
                    nextHandler?.handleTx(currency, mutableListOf(transaction))

                } catch (e: Exception) {
                    lwarn(TAG, e.stackTraceToString())
                    // Hands the failing transaction and every later one in sorted order to the
                    // exception handler, starting at the index indexOf finds for it.
                    handleCheckAmountException(
                        e,
                        (txs.toMutableList()).subList(txs.indexOf(transaction), txs.size)
                    )
                    break
                }
            }
        }

        // Asset count of the address; fixed at one
        private fun getAlgoAddressAssets(address: String): Int {
            return 1
        }
    }
}
