/*
 * Assembles the handler chain that processes XYM transactions for dispatch, overriding init from
 * XymBuildTransaction. The order matches the XRP chain, except that no GroupByAddressHandler sits
 * between the fee and balance steps, and the generic AmountCheckHandler, given the inherited
 * feeCalculator, does the amount check.
 */
package com.dortara.approval.core.services.newtx

import com.dortara.approval.core.WalletApplication
import com.dortara.common.services.newtx.AmountCheckHandler
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CalculateAvailableBalanceHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.services.newtx.XymBuildTransaction

class DispatchXymBuildTransaction(override val walletApplication: WalletApplication) : XymBuildTransaction(walletApplication) {
    override fun init(): TransactionHandler {
        // The builder gets the handlers in exactly this order, so saving comes after the
        // base-class extra-data and currency-sign handlers and before SyncBroadCastTxHandler.
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(SyncUncompletedTxStatusHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(AmountCheckHandler(walletApplication, feeCalculator))
            .next(CheckBroadcastFailedHandler(walletApplication))
            .next(getExtraDataHandler()).next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .next(SyncBroadCastTxHandler(walletApplication))
            .build()
    }
}
