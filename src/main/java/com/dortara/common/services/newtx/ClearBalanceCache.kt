/*
 * Clears every cached balance for the currency, even when the batch is empty, then passes the same
 * batch on unchanged.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction

/**
 * 清除余额的缓存。
 */
class ClearBalanceCache(walletApplication: AbsWalletApplication) : TransactionHandler(walletApplication) {
    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        BalanceCache.getInstance(currency).clearAll()
        nextHandler?.handleTx(currency, transactions)
    }
}
