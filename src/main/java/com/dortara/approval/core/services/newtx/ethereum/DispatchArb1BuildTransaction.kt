/*
 * Builds the Arb1 dispatch pipeline on top of Arb1BuildTransaction in two ways. It swaps the fee
 * calculator for EthBuildTransaction.Eip1559FeeCalculator, and it overrides init() to feed
 * thirteen handlers to WorkerChainBuilder. The handler order matches the cosmos dispatchers except
 * that CheckHasPendingTxHandler is absent. The overridden feeCalculator is what
 * CheckFeeUpperLimitHandler and AmountCheckHandler receive, so both checks run against the
 * EIP-1559 calculator rather than the inherited one.
 */
package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.services.newtx.SyncUncompletedTxStatusHandler
import com.dortara.common.services.newtx.AmountCheckHandler
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CalculateAvailableBalanceHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.CheckFeeUpperLimitHandler
import com.dortara.common.services.newtx.FeeCalculator
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.services.newtx.ethereum.Arb1BuildTransaction
import com.dortara.common.services.newtx.ethereum.EthBuildTransaction

class DispatchArb1BuildTransaction(override val walletApplication: WalletApplication) :
    Arb1BuildTransaction(walletApplication) {
    /**
     * This is a getter, not a stored value. Each read constructs a new Eip1559FeeCalculator, so
     * the two handlers in init() get separate instances built from the same walletApplication.
     */
    override val feeCalculator: FeeCalculator
        get() = EthBuildTransaction.Eip1559FeeCalculator(walletApplication)
    override fun init(): TransactionHandler {
        // Every init() call builds a new chain. The fee-limit check comes after FeeHandler and
        // GroupByAddressHandler, and the balance calculation runs before AmountCheckHandler.
        // SaveTransactionHandler is followed by SyncBroadCastTxHandler as the last step. Each
        // feeCalculator argument is a distinct calculator object.
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication) as TransactionHandler)
            .next(SyncUncompletedTxStatusHandler(walletApplication) as TransactionHandler)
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
