/*
 * Builds the LUNC dispatch pipeline as fourteen handlers fed to WorkerChainBuilder, in the same
 * order that DispatchAtomBuildTransaction uses. It extends LuncBuildTransaction, not the ATOM
 * dispatcher, so an edit to either chain does not carry over to the other. The unqualified
 * feeCalculator resolves to the property inherited from LuncBuildTransaction. The extra-data and
 * currency-sign handlers come from inherited getters.
 */
package com.dortara.approval.core.services.newtx.cosmos

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.services.newtx.CheckHasPendingTxHandler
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
import com.dortara.common.services.newtx.cosmos.LuncBuildTransaction

/**
 * The class is final, so this chain cannot be altered by subclassing. Each handler receives the
 * overriding walletApplication.
 */
class DispatchLuncBuildTransaction(override val walletApplication: WalletApplication) : LuncBuildTransaction(walletApplication) {
    override fun init(): TransactionHandler {
        // A fresh chain is built on every init() call. The pending-transaction check runs before
        // validation and fees, and the fee-limit check runs before the balance calculation and
        // AmountCheckHandler. Saving precedes the final broadcast sync. Both fee-related handlers
        // receive feeCalculator, which is read once for each.
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication) as TransactionHandler)
            .next(SyncUncompletedTxStatusHandler(walletApplication) as TransactionHandler)
            .next(CheckHasPendingTxHandler(walletApplication) as TransactionHandler)
            .next(ValidateTxDataHandler(walletApplication) as TransactionHandler)
            .next(FeeHandler(walletApplication) as TransactionHandler)
            .next(GroupByAddressHandler(walletApplication) as TransactionHandler)
            .next(CheckFeeUpperLimitHandler(walletApplication, feeCalculator) as TransactionHandler)
            .next(CalculateAvailableBalanceHandler(walletApplication) as TransactionHandler)
            .next(AmountCheckHandler(walletApplication, feeCalculator) as TransactionHandler)
            .next(CheckBroadcastFailedHandler(walletApplication) as TransactionHandler)
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication) as TransactionHandler)
            .next(SyncBroadCastTxHandler(walletApplication) as TransactionHandler)
            .build()
    }
}
