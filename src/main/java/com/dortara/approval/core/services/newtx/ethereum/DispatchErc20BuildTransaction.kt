/*
 * Builds the handler chain that token transactions pass through for dispatch, on top of
 * Erc20BuildTransaction. init hands WorkerChainBuilder a fixed sequence: broadcast and
 * uncompleted-status sync handlers first, then validation, fee setting and the fee upper-limit
 * check, then grouping by address, available-fee calculation, grouping by flag and
 * available-balance calculation. After that come the amount and broadcast-failure checks, the
 * extra-data and currency-sign handlers, and finally saving and broadcast sync. The token
 * subclasses in this package inherit this chain without overriding it.
 */
package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.services.newtx.SyncUncompletedTxStatusHandler
import com.dortara.common.services.newtx.AmountCheckHandler
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CalculateAvailableBalanceHandler
import com.dortara.common.services.newtx.CalculateAvailableFeeHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.CheckFeeUpperLimitHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.GroupByFlagHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.services.newtx.ethereum.Erc20BuildTransaction

open class DispatchErc20BuildTransaction(
    override val walletApplication: WalletApplication
) : Erc20BuildTransaction(walletApplication) {

    /**
     * Order matters because each handler passes transactions on to the next one. The fee handlers
     * must precede the fee limit and amount checks, and the available-fee step sits between the
     * address and flag groupings, which the native-coin chain does not have.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(SyncUncompletedTxStatusHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(CheckFeeUpperLimitHandler(walletApplication, feeCalculator))
            .next(GroupByAddressHandler(walletApplication))
            .next(CalculateAvailableFeeHandler(walletApplication, feeCalculator))
            .next(GroupByFlagHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(AmountCheckHandler(walletApplication, feeCalculator))
            .next(CheckBroadcastFailedHandler(walletApplication))
            .next(getExtraDataHandler()).next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .next(SyncBroadCastTxHandler(walletApplication))
            .build()
    }
}
