/*
 * Assembles the BRC-20 dispatch pipeline: init hands the handlers below to WorkerChainBuilder in
 * the same order the BTC dispatcher uses and returns the built chain. The extra-data and signing
 * steps come from the inherited getters, so Brc20BuildTransaction decides which handlers fill
 * them. The nested CheckCommitRevealTxHandler is never linked into this chain.
 */
package com.dortara.approval.core.services.newtx.bitcoin

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.db.dao.TransactionDao
import com.dortara.approval.core.services.newtx.SyncUncompletedTxStatusHandler
import com.dortara.common.db.Transaction
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.services.newtx.bitcoin.Brc20BuildTransaction

class DispatchBrc20BuildTransaction(override val walletApplication: WalletApplication) : Brc20BuildTransaction(walletApplication) {
    /**
     * As in the BTC chain, the extra-data step precedes the broadcast-failure check, signing comes
     * before SaveTransactionHandler, and SyncBroadCastTxHandler is linked last.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder().next(BroadcastTxHandler(walletApplication))
            .next(SyncUncompletedTxStatusHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(getExtraDataHandler())
            .next(CheckBroadcastFailedHandler(walletApplication))
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .next(SyncBroadCastTxHandler(walletApplication))
            .build()
    }

    private class CheckCommitRevealTxHandler(walletApplication: WalletApplication) : TransactionHandler(walletApplication) {
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            val transaction = transactions.firstOrNull() ?: return
            val commitRecordId = "${transaction.recordId}-commit0"
            val commitTransactions =
                TransactionDao(walletApplication.hotDataConnectionSource).getTransactionsByRecordId(commitRecordId)
            if (commitTransactions.isEmpty()) {
                throw NotImplementedError()
            }
            val revealRecordId = "${transaction.recordId}-reveal0"
            TransactionDao(walletApplication.hotDataConnectionSource).getTransactionsByRecordId(revealRecordId)

            throw NotImplementedError()
        }
    }
}
