/*
 * Builds the dispatch-side chain for SPL token transactions on top of SplBuildTransaction,
 * overriding init() and getExtraDataHandler(). The chain mixes common handlers with nested ones
 * from SolBuildTransaction and SplBuildTransaction. Its extra-data stage is the handler exposed by
 * DispatchSolBuildTransaction rather than the inherited one. A private MockBroadcastHandler for
 * debug builds is also defined here.
 */
package com.dortara.approval.core.services.newtx

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.db.dao.TransactionDao
import com.dortara.common.db.Transaction
import com.dortara.common.services.newtx.AmountCheckHandler
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CalculateAvailableBalanceHandler
import com.dortara.common.services.newtx.CalculateAvailableFeeHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.GroupByFlagHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SolBuildTransaction
import com.dortara.common.services.newtx.SplBuildTransaction
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder

class DispatchSplBuildTransaction(override val walletApplication: WalletApplication) :
    SplBuildTransaction(walletApplication) {
    // In debug builds, marks non-accelerated transactions as broadcast with a fake hash instead of sending them
    private class MockBroadcastHandler(walletApplication: WalletApplication) :
        TransactionHandler(walletApplication) {
        /**
         * When walletApplication.isDebug is false, the whole collection goes to nextHandler
         * unchanged and nothing is written. In debug, each non-accelerated transaction gets hash
         * recordId + "test" (recordId "r1" gives "r1test") and status 2, and is written through a
         * new TransactionDao on hotDataConnectionSource. Only accelerated ones continue, so three
         * transactions with one accelerated means two updated and one forwarded.
         */
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            if (!walletApplication.isDebug) {
                nextHandler?.handleTx(currency, transactions)
                return
            }
            val accelerated = mutableListOf<Transaction>()
            for (transaction in transactions) {
                if (transaction.accelerate) {
                    accelerated.add(transaction)
                } else {
                    transaction.hash = transaction.recordId + "test"
                    transaction.status = 2
                    val transactionDao = TransactionDao(walletApplication.hotDataConnectionSource)
                    transactionDao.updateTransactionBatch(
                        transaction
                    )
                }
            }
            // If no transaction is accelerated, the chain ends here instead of calling the next
            // handler with an empty collection; a null nextHandler also ends it.
            if (accelerated.isNotEmpty()) {
                nextHandler?.handleTx(currency, accelerated)
            }
        }
    }

    /**
     * FilterDistinctParamsHandler and CalculateAvailableFeeHandler follow grouping by address, and
     * GroupByFlagHandler precedes SolBuildTransaction.NonceAccountHandler.
     * SplBuildTransaction.CheckTokenAccountHandler runs after the broadcast-failure check and
     * before the extra-data stage.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(SyncUncompletedTxStatusHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(FilterDistinctParamsHandler(walletApplication))
            .next(CalculateAvailableFeeHandler(walletApplication, feeCalculator))
            .next(GroupByFlagHandler(walletApplication))
            .next(SolBuildTransaction.NonceAccountHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(AmountCheckHandler(walletApplication, feeCalculator))
            .next(CheckBroadcastFailedHandler(walletApplication))
            .next(SplBuildTransaction.CheckTokenAccountHandler(walletApplication))
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .next(SyncBroadCastTxHandler(walletApplication))
            .build()
    }

    /**
     * Returns DispatchSolBuildTransaction.extraDataHandler instead of the inherited handler;
     * because init() calls this method, this override decides the chain's extra-data stage.
     */
    override fun getExtraDataHandler(): TransactionHandler
        = DispatchSolBuildTransaction.extraDataHandler

}
