/*
 * Defines the BTC dispatch pipeline. As an open class, it is the base that the BCH, BSV, Dash,
 * Doge and LTC dispatchers inherit without overriding init. init hands ten handlers to
 * WorkerChainBuilder in a fixed order and returns the built chain. The extra-data and signing
 * handlers come from overridable getters, so subclasses can swap those steps without rewriting the
 * order.
 */
package com.dortara.approval.core.services.newtx.bitcoin

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.services.newtx.SyncUncompletedTxStatusHandler
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.services.newtx.bitcoin.BtcBuildTransaction

open class DispatchBtcBuildTransaction(override val walletApplication: WalletApplication) : BtcBuildTransaction(walletApplication) {
    /**
     * The order matters to the builder: signing is linked after the fee, grouping and extra-data
     * steps and before SaveTransactionHandler, and SyncBroadCastTxHandler is linked last.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder().next(BroadcastTxHandler(walletApplication))
            .next(SyncUncompletedTxStatusHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(getExtraDataHandler())
            .next(CheckBroadcastFailedHandler(walletApplication))
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .next(SyncBroadCastTxHandler(walletApplication))
            .build()
    }
}
