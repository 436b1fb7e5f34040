/*
 * Builds the Omni dispatch pipeline. It extends the BTC ordering with grouping by flag, an
 * available-balance calculation and an amount check, placed between address grouping and the
 * broadcast-failure check. init passes thirteen handlers to WorkerChainBuilder and returns the
 * built chain. The extra-data and signing steps come from getters inherited from
 * OmniBuildTransaction.
 */
package com.dortara.approval.core.services.newtx.bitcoin

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.services.newtx.SyncUncompletedTxStatusHandler
import com.dortara.common.services.newtx.AmountCheckHandler
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CalculateAvailableBalanceHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.GroupByFlagHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.services.newtx.bitcoin.OmniBuildTransaction

class DispatchOmniBuildTransaction(override val walletApplication: WalletApplication) : OmniBuildTransaction(walletApplication) {
    override fun init(): TransactionHandler {
        return WorkerChainBuilder().next(BroadcastTxHandler(walletApplication))
            .next(SyncUncompletedTxStatusHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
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
