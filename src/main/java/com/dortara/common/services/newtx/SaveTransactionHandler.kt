/*
 * Finishes built transactions. Each one gets a status chosen by its type and an empty error log,
 * is written through the record service and logged, then is passed on by itself.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.log

internal class SaveTransactionHandler(walletApplication: AbsWalletApplication) :
    TransactionHandler(walletApplication) {

    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        for (transaction in transactions) {
            transaction.apply {
                // type 3 gets status 14, every other type status 1
                status = when (type) {
                    3 -> 14
                    else -> 1
                }
                errorLog = ""
            }
            walletApplication.recordService.update(transaction)
            log(TAG, "${transaction.currency} ${transaction.recordId} 构建完成，等待广播")
            // The transaction is wrapped in a one-element list, so the next handler runs once per
            // transaction. With no next handler, the chain stops after saving.
            nextHandler?.handleTx(currency, listOf(transaction))
        }
    }
}
