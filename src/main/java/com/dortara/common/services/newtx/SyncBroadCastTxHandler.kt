/*
 * Broadcasts each given transaction through the record service with one sendTx call, but only
 * while the app's syncBroadCast flag is set.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction

class SyncBroadCastTxHandler(walletApplication: AbsWalletApplication) :
    TransactionHandler(walletApplication) {
    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        // With the flag off, nothing is sent.
        if (!walletApplication.syncBroadCast) {
            return
        }
        for (transaction in transactions) {
            walletApplication.recordService.sendTx(transaction)
        }
    }
}
