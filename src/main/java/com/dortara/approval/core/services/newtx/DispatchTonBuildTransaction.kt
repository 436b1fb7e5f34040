/*
 * Assembles the dispatch-side handler chain for Ton transactions, extending TonBuildTransaction
 * and replacing only init(). WorkerChainBuilder links the stages in the order of the next() calls,
 * and build() returns the TransactionHandler. Each stage receives walletApplication, and
 * AmountCheckHandler also gets the inherited feeCalculator.
 */
package com.dortara.approval.core.services.newtx

import com.dortara.approval.core.WalletApplication
import com.dortara.common.services.newtx.AmountCheckHandler
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CalculateAvailableBalanceHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TonBuildTransaction
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder

class DispatchTonBuildTransaction(override val walletApplication: WalletApplication) :
    TonBuildTransaction(walletApplication) {

    /**
     * ValidateTxDataHandler runs before SyncUncompletedTxStatusHandler here, the reverse of the
     * Fil, Near, Xlm and Jetton chains. There is no broadcast-failure check, and
     * CheckHasPendingTxHandler sits between grouping by address and the balance calculation.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(SyncUncompletedTxStatusHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(CheckHasPendingTxHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(AmountCheckHandler(walletApplication, feeCalculator))
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .next(SyncBroadCastTxHandler(walletApplication))
            .build()
    }

}
