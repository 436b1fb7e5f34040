/*
 * Drops transactions that fail recordService.checkData and forwards the rest. Each failure is
 * recorded with code "6" before anything is forwarded.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.log
import java.sql.SQLException

class ValidateTxDataHandler(walletApplication: AbsWalletApplication) : TransactionHandler(walletApplication) {

    @Throws(SQLException::class)
    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        val faildList: MutableList<Transaction> = ArrayList()
        val itemList: MutableList<Transaction> = ArrayList()
        var `is`: Boolean
        for (tx in transactions) {
            `is` = true
            // Only type 0 is checked. Other types always pass through.
            if (tx?.type != null && tx.type == 0) {
                `is` = checkData(tx)
                if (!`is`) {
                    faildList.add(tx)
                }
            }
            if (`is`) {
                itemList.add(tx)
            }

        }
        // For example, five transactions with two of type 0, one of which fails, leave four in
        // itemList and one marked "6".
        if (!faildList.isEmpty()) {
            updateErrorLog("6", *faildList.toTypedArray())
        }
        // Nothing is forwarded when the input is empty or the build task is not running. An
        // itemList emptied by failures is still passed on, and the next handleTx then skips it
        // unless that handler is BroadcastTxHandler.
        if (transactions.isNotEmpty() && walletApplication.isBuildTaskRunning) {
            log(
                TAG, currency + "-" + itemList.size + "条数据验签通过;" +
                        faildList.size + "条数据验签未通过"
            )
            nextHandler?.handleTx(currency, itemList)
        }
    }

    @Throws(SQLException::class)
    private fun checkData(tx: Transaction): Boolean {
        return walletApplication.recordService.checkData(tx)
    }
}
