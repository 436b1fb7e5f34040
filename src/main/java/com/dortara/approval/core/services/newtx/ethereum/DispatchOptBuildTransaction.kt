package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.services.newtx.SyncUncompletedTxStatusHandler
import com.dortara.common.services.newtx.AmountCheckHandler
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CalculateAvailableBalanceHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.CheckFeeUpperLimitHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.services.newtx.ethereum.OptBuildTransaction

/**
 * Specialized Dispatch transaction builder for Optimism (OP) native currency transactions.
 * Extends the base OptBuildTransaction with additional functionality for:
 * - Uncompleted transaction status synchronization
 *
 * @property walletApplication The wallet application instance used for transaction operations
 */
open class DispatchOptBuildTransaction(override val walletApplication: WalletApplication) :
    OptBuildTransaction(walletApplication) {
    /**
     * Initializes the transaction processing chain with additional handlers for Optimism transactions.
     * Adds a SyncUncompletedTxStatusHandler to monitor pending transaction status.
     * @return The first handler in the transaction processing chain
     */
    override fun init(): TransactionHandler {
        // Handlers run in the order of these next() calls, and build() returns the first one.
        // Broadcast and uncompleted-status sync come before validation. CheckFeeUpperLimitHandler
        // and AmountCheckHandler share the inherited feeCalculator, so both work from the same fee
        // figures. The inherited extraDataHandler and currencySignHandler come after every check
        // and before SaveTransactionHandler. Moving them earlier would reach signing before those
        // checks have run.
        return WorkerChainBuilder().next(BroadcastTxHandler(walletApplication))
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
            .next(SyncBroadCastTxHandler(walletApplication)).build()
    }
}
