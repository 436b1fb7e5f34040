/*
 * Assembles the handler chain that processes XRP transactions for dispatch, overriding init from
 * XrpBuildTransaction. The builder receives handlers in a fixed order: broadcast and status-sync
 * steps first, then validation, fee, per-address grouping, available balance and the XRP-specific
 * amount check, then the extra-data and currency-sign handlers supplied by the base class, and
 * finally saving and a synchronous broadcast.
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
import com.dortara.common.services.newtx.XrpBuildTransaction

class DispatchXrpBuildTransaction(override val walletApplication: WalletApplication) : XrpBuildTransaction(walletApplication) {
    override fun init(): TransactionHandler {
       return WorkerChainBuilder()
           .next(BroadcastTxHandler(walletApplication))
           .next(SyncUncompletedTxStatusHandler(walletApplication))
           .next(ValidateTxDataHandler(walletApplication))
           .next(FeeHandler(walletApplication))
           .next(GroupByAddressHandler(walletApplication))
           .next(CalculateAvailableBalanceHandler(walletApplication))
           .next(XrpBuildTransaction.XrpAmountCheckHandler(walletApplication, feeCalculator))
           .next(CheckBroadcastFailedHandler(walletApplication))
           .next(getExtraDataHandler()).next(getCurrencySignHandler())
           .next(SaveTransactionHandler(walletApplication))
           .next(SyncBroadCastTxHandler(walletApplication))
           .build()
    }
}
