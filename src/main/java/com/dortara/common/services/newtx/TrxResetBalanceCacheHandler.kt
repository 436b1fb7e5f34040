/*
 * Clears TrxBalanceChecker's data, then passes the batch on unchanged. Because handleTx skips
 * empty batches, no reset happens when nothing arrives.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.services.transaction.TrxBalanceChecker

class TrxResetBalanceCacheHandler(walletApplication: AbsWalletApplication) :
    TransactionHandler(walletApplication) {
    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        TrxBalanceChecker.resetData()
        nextHandler?.handleTx(currency, transactions)
    }
}
