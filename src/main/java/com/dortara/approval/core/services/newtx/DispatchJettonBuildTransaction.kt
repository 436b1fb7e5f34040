/*
 * Builds the dispatch-side handler chain for jetton transfers on top of TonJettonBuildTransaction,
 * overriding only init(). WorkerChainBuilder connects the stages in the order of the next() calls,
 * and build() hands back the TransactionHandler. Every stage shares walletApplication, and
 * AmountCheckHandler also takes the inherited feeCalculator.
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
import com.dortara.common.services.newtx.TonJettonBuildTransaction
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder

class DispatchJettonBuildTransaction(override val walletApplication: WalletApplication) :
    TonJettonBuildTransaction(walletApplication) {

    /**
     * Unlike the Fil and Near chains, this one has no CheckBroadcastFailedHandler.
     * CheckHasPendingTxHandler sits between grouping by address and the balance calculation.
     * SyncUncompletedTxStatusHandler is added both before validation and again right after
     * grouping.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(SyncUncompletedTxStatusHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(SyncUncompletedTxStatusHandler(walletApplication))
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
