package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction

class GroupByFlagHandler(walletApplication: AbsWalletApplication): TransactionHandler(walletApplication) {

    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        // Throws NullPointerException if any transaction has a null flag; groups keep the order in
        // which each flag first appears.
        val groupByFlag = transactions.groupBy { it.flag!! }
        for (e in groupByFlag) {
            // Each flag's group is passed on separately; with no next handler, nothing happens.
            nextHandler?.handleTx(currency, e.value)
        }
    }
}
