/*
 * Builds the ZEC dispatch pipeline by overriding init() to pass nine handlers to
 * WorkerChainBuilder in a fixed order and return whatever build() yields. Each init() call creates
 * every handler anew, and all of them receive the same walletApplication. The extra-data and
 * currency-sign steps come from the inherited getExtraDataHandler() and getCurrencySignHandler()
 * rather than being constructed here.
 */
package com.dortara.approval.core.services.newtx.bitcoin

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.services.newtx.SyncUncompletedTxStatusHandler
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.services.newtx.bitcoin.ZecBuildTransaction

class DispatchZecBuildTransaction(override val walletApplication: WalletApplication) :
  ZecBuildTransaction(walletApplication) {


  override fun init(): TransactionHandler {
    // The sequence given to next() is the chain order. Compared with the cosmos and Arb1
    // dispatchers, this chain has no pending-transaction, fee-limit, available-balance or amount
    // checks and no SyncBroadCastTxHandler, and it puts the extra-data handler before
    // CheckBroadcastFailedHandler.
    return WorkerChainBuilder().next(
        BroadcastTxHandler(walletApplication) as TransactionHandler
      ).next(SyncUncompletedTxStatusHandler(walletApplication) as TransactionHandler)
      .next(ValidateTxDataHandler(walletApplication) as TransactionHandler).next(
        FeeHandler(walletApplication) as TransactionHandler
      ).next(GroupByAddressHandler(walletApplication) as TransactionHandler).next(getExtraDataHandler())
      .next(
        CheckBroadcastFailedHandler(walletApplication) as TransactionHandler
      ).next(getCurrencySignHandler()).next(
        SaveTransactionHandler(walletApplication) as TransactionHandler
      ).build()
  }
}
