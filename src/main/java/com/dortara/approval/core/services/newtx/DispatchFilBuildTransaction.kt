/*
 * Assembles the dispatch-side handler chain for Fil transactions, keeping FilBuildTransaction's
 * behaviour and overriding only init(). WorkerChainBuilder links the handlers in the order of the
 * next() calls, and build() returns the resulting TransactionHandler. Each stage receives the
 * shared walletApplication, and the fee-related checks also take the inherited feeCalculator.
 */
package com.dortara.approval.core.services.newtx

import com.dortara.approval.core.WalletApplication
import com.dortara.common.services.newtx.AmountCheckHandler
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CalculateAvailableBalanceHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.CheckFeeUpperLimitHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.FilBuildTransaction
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder

class DispatchFilBuildTransaction(override val walletApplication: WalletApplication) :
    FilBuildTransaction(walletApplication) {

    /**
     * CheckFeeUpperLimitHandler runs after grouping by address and before the balance calculation
     * and AmountCheckHandler. getExtraDataHandler() and getCurrencySignHandler() come from the
     * base class, so a subclass overriding either one changes this chain.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(SyncUncompletedTxStatusHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(CheckFeeUpperLimitHandler(walletApplication, feeCalculator))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(AmountCheckHandler(walletApplication, feeCalculator))
            .next(CheckBroadcastFailedHandler(walletApplication))
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .next(SyncBroadCastTxHandler(walletApplication))
            .build()
    }

}
