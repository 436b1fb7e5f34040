/*
 * Splits transactions by source address and hands each group to the next handler in a separate
 * call.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction

class GroupByAddressHandler(walletApplication: AbsWalletApplication) :
    TransactionHandler(walletApplication) {
    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        // A null address forms its own group, and groups keep first-seen order; e.g. addresses
        // X,Y,X give two calls, the first with both X transactions.
        val listMap = mutableMapOf<String?, MutableList<Transaction>>()
        transactions.forEach { tx ->
            listMap.getOrPut(tx.sourceAddress) { mutableListOf() }.add(tx)
        }
        listMap.values.forEach {
            nextHandler?.handleTx(currency, it)
        }
    }
}
