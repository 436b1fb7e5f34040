/*
 * Builds the handler chain for native-coin dispatch transactions and defines a per-transaction
 * balance gate. init returns a fixed sequence from WorkerChainBuilder that ends with the save and
 * broadcast-sync handlers. BalanceCheckHandler computes each fee in ether from the fee field and a
 * gas limit. It reads the source balance from BalanceCache and forwards only transactions that the
 * balance covers. Most classes in this package subclass this one without overriding anything.
 */
package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.services.newtx.SyncUncompletedTxStatusHandler
import com.dortara.common.AbsWalletApplication
import com.dortara.common.log
import com.dortara.common.db.EthTrxExtraData
import com.dortara.common.db.Transaction
import com.dortara.common.services.newtx.AmountCheckHandler
import com.dortara.common.services.newtx.BalanceCache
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
import com.dortara.common.services.newtx.ethereum.EthBuildTransaction
import com.google.gson.Gson
import java.math.BigDecimal
import wallet.common.constant.Constants
import org.web3j.utils.Convert

open class DispatchEthBuildTransaction(
    override val walletApplication: WalletApplication
) : EthBuildTransaction(walletApplication) {

    /**
     * Unlike the token chain, grouping by address comes before the fee upper-limit check, and
     * there is no available-fee or flag-grouping step.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(SyncUncompletedTxStatusHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(CheckFeeUpperLimitHandler(walletApplication, feeCalculator))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(AmountCheckHandler(walletApplication, feeCalculator))
            .next(CheckBroadcastFailedHandler(walletApplication))
            .next(getExtraDataHandler()).next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .next(SyncBroadCastTxHandler(walletApplication))
            .build()
    }

    /**
     * Forwards each passing transaction alone as a one-element list, so later handlers never see
     * the whole batch; a failing transaction is not forwarded.
     */
    class BalanceCheckHandler(walletApplication: AbsWalletApplication) : TransactionHandler(walletApplication) {
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (tx in transactions) {
                val txFinalTotalAmount = tx.amountDecimal
                // The fee field is multiplied by a gas limit and read as wei. For example, a fee
                // of 20000000000 with gasLimit 21000 gives 420000000000000 wei, which is 0.00042
                // ether.
                val finalFee = if (tx.trxExtData.isNullOrEmpty()) {
                    // Without extra data, the constant ETH gas limit is used.
                    tx.feeDecimal.multiply(BigDecimal(Constants.GasLimit.ETH))
                } else {
                    // Malformed extra-data JSON makes Gson throw, which ends the loop for the
                    // remaining transactions.
                    val ethTrxExtraData = Gson().fromJson(
                        tx.trxExtData,
                        EthTrxExtraData::class.java
                    )
                    tx.feeDecimal.multiply(ethTrxExtraData.gasLimit)
                }.let { Convert.fromWei(it, Convert.Unit.ETHER) }

                log(
                    TAG,
                    "${tx.currency}-${tx.id}--${tx.amountDecimal.toPlainString()}  amount=${txFinalTotalAmount.toPlainString()} finalFee=${finalFee.toPlainString()}  feeAmount=${txFinalTotalAmount.toPlainString()}  "
                )

                // pass the transaction on only if the source balance covers amount plus fee
                var balance = BalanceCache.getInstance(currency).getBalance(
                    currency, tx.sourceAddress!!, tx.flag!!, walletApplication
                )
                // A missing cached balance counts as zero, so the transaction is held back unless
                // amount plus fee is zero or less.
                balance = balance ?: BigDecimal.ZERO
                val totalAmount = finalFee.add(tx.amountDecimal)
                // An exact match is enough to pass.
                if (balance >= totalAmount) {
                    nextHandler?.handleTx(currency, mutableListOf(tx))
                }
            }
        }
    }
}
