package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.services.newtx.SyncUncompletedTxStatusHandler
import com.dortara.common.services.newtx.AmountCheckHandler
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CalculateAvailableBalanceHandler
import com.dortara.common.services.newtx.CalculateAvailableFeeHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.GroupByFlagHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.services.newtx.ethereum.OptErc20BuildTransaction

/**
 * Specialized Dispatch transaction builder for Optimism (OP) ERC20 token transactions.
 * Extends the base OptErc20BuildTransaction with additional functionality for:
 * - Uncompleted transaction status synchronization
 *
 * @property walletApplication The wallet application instance used for transaction operations
 */
open class DispatchOptErc20BuildTransaction(override val walletApplication: WalletApplication) :
    OptErc20BuildTransaction(walletApplication) {
    /**
     * Initializes the transaction processing chain with additional handlers for Optimism ERC20 transactions.
     * Adds handlers for syncing uncompleted transactions and grouping by flag.
     * @return The first handler in the transaction processing chain
     */
    override fun init(): TransactionHandler {
        // Unlike the native Optimism chain, this one has no fee upper limit check.
        // CalculateAvailableFeeHandler and GroupByFlagHandler sit between address grouping and
        // balance calculation instead. CalculateAvailableFeeHandler and AmountCheckHandler both
        // take the inherited feeCalculator, so they work from the same fee figures. Some next()
        // calls share a line, but the order still follows the call sequence. Signing comes only
        // after the broadcast-failed check and before saving.
        return WorkerChainBuilder().next(BroadcastTxHandler(walletApplication))
            .next(SyncUncompletedTxStatusHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication)).next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(CalculateAvailableFeeHandler(walletApplication, feeCalculator))
            .next(GroupByFlagHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(AmountCheckHandler(walletApplication, feeCalculator))
            .next(CheckBroadcastFailedHandler(walletApplication)).next(getExtraDataHandler())
            .next(getCurrencySignHandler()).next(SaveTransactionHandler(walletApplication))
            .next(SyncBroadCastTxHandler(walletApplication)).build()
    }
}
