/*
 * Builds the dispatch-side handler chain for Xlm transactions, extending XlmBuildTransaction and
 * overriding only init(). WorkerChainBuilder joins the handlers in the order of the next() calls,
 * and build() returns the TransactionHandler. Stages share walletApplication, and the amount check
 * also takes the inherited feeCalculator.
 */
package com.dortara.approval.core.services.newtx

import com.dortara.approval.core.WalletApplication
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CalculateAvailableBalanceHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.services.newtx.XlmBuildTransaction

class DispatchXlmBuildTransaction(override val walletApplication: WalletApplication) :
    XlmBuildTransaction(walletApplication) {

    /**
     * This chain differs from the Near chain only in its amount check. It uses
     * XlmBuildTransaction.XlmAmountCheckHandler, nested in the base class, instead of the common
     * AmountCheckHandler. That handler still runs after the balance calculation and before the
     * broadcast-failure check.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(SyncUncompletedTxStatusHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(XlmBuildTransaction.XlmAmountCheckHandler(walletApplication, feeCalculator))
            .next(CheckBroadcastFailedHandler(walletApplication))
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .next(SyncBroadCastTxHandler(walletApplication))
            .build()
    }

}
