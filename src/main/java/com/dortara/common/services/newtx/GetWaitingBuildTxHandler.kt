/*
 * Begins a chain: it ignores the incoming transactions, loads this currency's unbuilt transactions
 * from the record service, and passes them as one batch to any next handler.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction

open class GetWaitingBuildTxHandler(walletApplication: AbsWalletApplication) :
    TransactionHandler(walletApplication) {
    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        val unbuildTransactions = walletApplication.recordService.getUnbuildTransactions(currency)
        nextHandler?.handleTx(currency, unbuildTransactions)
    }
}
