/*
 * Assembles the ADA transaction pipeline for this module and replaces its signing step with one
 * that signs locally with the source address's private key. init hands the handlers below to
 * WorkerChainBuilder in a fixed order and returns the built chain. The nested handler takes the
 * pre-sign data from its base class, signs it, then records the unspent list and stamps the
 * transaction with the signed hex and the server time.
 */
package com.dortara.approval.core.services.newtx.bitcoin

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.services.newtx.SyncUncompletedTxStatusHandler
import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.serverTime
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.services.newtx.bitcoin.AdaBuildTransaction
import com.dortara.common.utils.bip44.GoCoinHelper
import kotlinx.coroutines.runBlocking

class DispatchAdaBuildTransaction(override val walletApplication: WalletApplication) : AdaBuildTransaction(walletApplication) {
    /**
     * Unlike the BTC chain, the broadcast-failure check comes before the extra-data handler here,
     * and no SyncBroadCastTxHandler follows saving.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder().next(BroadcastTxHandler(walletApplication))
            .next(SyncUncompletedTxStatusHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(CheckBroadcastFailedHandler(walletApplication))
            .next(getExtraDataHandler()).next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication)).build()
    }

    /**
     * Overriding this getter is how init places DispatchAdaSignTransactionHandler in the chain
     * instead of the inherited signing handler.
     */
    override fun getCurrencySignHandler(): TransactionHandler
        = DispatchAdaSignTransactionHandler(walletApplication)

    class DispatchAdaSignTransactionHandler(walletApplication: AbsWalletApplication) :
        AdaSignTransactionHandler(walletApplication) {
        // Every path either returns true or throws, so failures show up as exceptions rather than
        // as a false result.
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val (unspentList, params) = getPreSignData(transaction)
            // A null currency throws NullPointerException and a missing key throws a plain
            // Exception, so in either case nothing is signed and nothing is saved.
            val currency = transaction.currency!!
            val privateKey = walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                ?: throw Exception("Get private key failed")
            val hexStr = GoCoinHelper.transactionByPrivateKey(currency, privateKey, params, walletApplication.isDebug)
            // Persist the spent inputs and attach the signed hex to the transaction
            return runBlocking {
                // runBlocking holds the calling thread until saveUnspent returns, so hexStr and
                // transactionTime are set only after the unspent list is saved.
                walletApplication.unspentService.saveUnspent(transaction.sourceAddress!!, unspentList, ArrayList())
                transaction.hexStr = hexStr
                transaction.transactionTime = serverTime()
                return@runBlocking true
            }
        }

    }
}
