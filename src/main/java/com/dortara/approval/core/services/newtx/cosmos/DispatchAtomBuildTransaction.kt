/*
 * Assembles the ATOM dispatch pipeline: init() hands fourteen handlers to WorkerChainBuilder in a
 * fixed sequence and returns the result of build(). Every handler is constructed anew on each call
 * with the shared walletApplication. CheckFeeUpperLimitHandler and AmountCheckHandler are also
 * given this.feeCalculator, which comes from AtomBuildTransaction. The extra-data and
 * currency-sign steps are supplied by the inherited getter methods.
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
import com.dortara.common.services.newtx.cosmos.AtomBuildTransaction

/**
 * The class is open, so a subclass can inherit this chain or override init() again. The overriding
 * walletApplication is the instance every handler below is built with.
 */
open class DispatchAtomBuildTransaction(override val walletApplication: WalletApplication) :
  AtomBuildTransaction(walletApplication) {
  override fun init(): TransactionHandler {
    // The order passed to next() is the chain order. CheckHasPendingTxHandler comes right after
    // the uncompleted-status sync. The balance handler sits between the fee-limit check and
    // AmountCheckHandler. SaveTransactionHandler is followed by SyncBroadCastTxHandler as the
    // final step. feeCalculator is read twice, once for each of the two handlers that take it.
    return WorkerChainBuilder().next(
        BroadcastTxHandler(walletApplication) as TransactionHandler
    ).next(SyncUncompletedTxStatusHandler(walletApplication) as TransactionHandler)
        .next(CheckHasPendingTxHandler(walletApplication) as TransactionHandler).next(
            ValidateTxDataHandler(walletApplication) as TransactionHandler
        ).next(FeeHandler(walletApplication) as TransactionHandler).next(
            GroupByAddressHandler(walletApplication) as TransactionHandler
        ).next(
            CheckFeeUpperLimitHandler(
                walletApplication, this.feeCalculator
            ) as TransactionHandler
        ).next(CalculateAvailableBalanceHandler(walletApplication) as TransactionHandler)
        .next(
            AmountCheckHandler(walletApplication, this.feeCalculator) as TransactionHandler
        ).next(
            CheckBroadcastFailedHandler(walletApplication) as TransactionHandler
        ).next(getExtraDataHandler()).next(getCurrencySignHandler()).next(
            SaveTransactionHandler(walletApplication) as TransactionHandler
        ).next(
            SyncBroadCastTxHandler(walletApplication) as TransactionHandler
        ).build()
  }
}
