/*
 * Builds the DOT transaction chain and adds its own amount check, DotAmountCheckHandler, which
 * shares the inherited feeCalculator. That check goes through the transactions from smallest to
 * largest amount and forwards them one at a time. It stops at the first one that fails the check.
 * If an exception occurs, it hands the failing transaction and every later one to
 * handleCheckAmountException.
 */
package com.dortara.approval.core.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.lwarn
import com.dortara.common.db.Transaction
import com.dortara.common.services.newtx.AmountCheckHandler
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CalculateAvailableBalanceHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.CheckFeeUpperLimitHandler
import com.dortara.common.services.newtx.DotBuildTransaction
import com.dortara.common.services.newtx.FeeCalculator
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import java.math.BigDecimal

class DispatchDotBuildTransaction(override val walletApplication: AbsWalletApplication) :
    DotBuildTransaction(walletApplication) {

    override fun init(): TransactionHandler {
        // Here grouping by address runs before DotFeeHandler. CheckFeeUpperLimitHandler sits
        // between fee handling and the available-balance calculation.
        val builder = WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(SyncUncompletedTxStatusHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(DotFeeHandler(walletApplication))
            .next(CheckFeeUpperLimitHandler(walletApplication, feeCalculator)) // 检查手续费上限
            .next(CalculateAvailableBalanceHandler(walletApplication)) // 可用余额计算
            .next(DotAmountCheckHandler(walletApplication, feeCalculator)) // 可用余额校验
            .next(CheckBroadcastFailedHandler(walletApplication)) // 上次广播失败的
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication)) // 保存交易
            .next(SyncBroadCastTxHandler(walletApplication))
            .build()

        return builder
    }

    private class DotAmountCheckHandler(walletApplication: AbsWalletApplication, feeCalculator: FeeCalculator) : AmountCheckHandler(walletApplication, feeCalculator) {
        /**
         * The same value is passed to checkAmount for every transaction.
         */
        private val DOT_MIN_BALANCE = BigDecimal.ONE

        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            // Smaller amounts are checked first. With amounts 1, 5 and 9, if 5 fails, the loop
            // stops and 9 is never checked.
            val sortedTxes= transactions.sortedBy { it.amountDecimal }

            // Holds the transaction in progress so the catch block can find where processing
            // stopped. It is set before checkAmount, so an exception from either the check or the
            // forwarding call points at this transaction.
            var currentTx: Transaction? = null
            try {
                for (tx in sortedTxes) {
                    currentTx = tx
                    val checkAmount = checkAmount(tx, DOT_MIN_BALANCE)
                    if (!checkAmount) {
                        // A false result ends the loop with no error handling in this method, and
                        // the remaining transactions are not forwarded.
                        break
                    }
                    nextHandler?.handleTx(currency, mutableListOf(tx))
                }
            } catch (e: java.lang.Exception) {
                lwarn(TAG, e.stackTraceToString())
                // 从出错的交易开始,剩余的交易一并处理
                val index: Int = sortedTxes.indexOf(currentTx)
                val sub: MutableList<Transaction> =
                    sortedTxes.toMutableList().subList(index, sortedTxes.size)
                handleCheckAmountException(e, sub)
            }
        }

    }
}
