/*
 * Base step of a handler chain: handleTx runs a subclass's doWork, skips empty batches except in
 * BroadcastTxHandler, and records any Throwable as error log "5" on the whole batch without
 * rethrowing. Each doWork chooses which transactions reach nextHandler, so a filter in one step
 * limits every later step. WorkerChainBuilder sets nextHandler, and it stays null on the last
 * handler.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.exception.GetTrxFeeConfigFailedException
import com.dortara.common.linfo
import com.dortara.common.lwarn
import wallet.exception.WalletSdkException
import java.sql.SQLException

abstract class TransactionHandler(val walletApplication: AbsWalletApplication) {
    var nextHandler: TransactionHandler? = null
    protected val TAG = this.javaClass.simpleName


    suspend fun handleTx(currency: String, collection: Collection<Transaction>) {
        try {
            if (collection.isEmpty() && this !is BroadcastTxHandler) {
                linfo(TAG, "$currency 列表无数据")
            } else {
                doWork(currency, collection)
            }
        } catch (e: Throwable) {
            lwarn(TAG, e.stackTraceToString())
            // Any Throwable marks this handler's whole batch with log "5" and is not rethrown.
            updateErrorLog("5", *collection.toTypedArray())
        }
    }

    /**
     * This is open so a subclass can change how failures are recorded. By default the code and
     * transactions go to recordService.
     */
    protected open fun updateErrorLog(log: String, vararg transactions: Transaction) {
        walletApplication.recordService.updateErrorLog(log, *transactions)
    }

    @Throws(
        GetTrxFeeConfigFailedException::class,
        InterruptedException::class,
        SQLException::class,
        WalletSdkException::class
    )
    abstract suspend fun doWork(currency: String, transactions: Collection<Transaction>)


}
