/*
 * Runs one build pass for a currency: start calls beginBuild, which loads the record service's
 * unbuilt transactions and passes them to the handler chain from getTransactionHandler. Any
 * exception is logged as a warning and swallowed, and the currency's BalanceCache is cleared
 * afterwards either way.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.services.IRecordService

abstract class BaseBuildTransaction(open val walletApplication: AbsWalletApplication) {
    protected val TAG = javaClass.simpleName
    /**
     * Filled on the first call of getTransactionHandler and reused for later passes.
     */
    private var txHandler: TransactionHandler? = null
    open val feeCalculator: FeeCalculator = FeeCalculator();

    suspend fun start(currency: String) {
        try {
            beginBuild(currency)
            onCompletion(currency)
        } catch (ex: Exception) {
            lwarn(TAG, ex.stackTraceToString())
        } finally {
            // Runs on success and failure alike, so no cached balances for this currency outlive a
            // pass.
            BalanceCache.getInstance(currency).clearAll()
        }
    }

    private fun onCompletion(currency: String) {

    }

    abstract fun init(): TransactionHandler
    abstract fun getCurrencySignHandler(): TransactionHandler
    /**
     * Calls init() only when no handler is cached yet, so the chain is built once per instance.
     */
    open suspend fun getTransactionHandler(): TransactionHandler {
        if (txHandler != null) {
            return txHandler!!
        }

        txHandler = init()
        return txHandler!!
    }

    abstract fun getExtraDataHandler(): TransactionHandler

    open suspend fun beginBuild(currency: String) {
        linfo(TAG, "---" + currency + " 开始构建交易---", true)

        val transactionService: IRecordService = walletApplication.recordService
        val records = transactionService.getUnbuildTransactions(currency)
        linfo(TAG, " " + records.size + " 条待构建数据")

        val transactionHandler = getTransactionHandler()
        transactionHandler.handleTx(currency, records)
    }

}
