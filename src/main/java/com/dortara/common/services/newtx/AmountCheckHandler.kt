/*
 * Checks before building that each transaction of a batch can be paid for, then passes it on to
 * the next handler. doWork sorts the batch by amount, checks each transaction's balance through
 * checkAmount and, for non-main currencies, its fee balance through checkFeeAmount, and forwards
 * each one that passes as a one-element list. Balances are read from a BalanceCache chosen by each
 * transaction's currency. On the first exception, handleCheckAmountException turns its type into a
 * status code for that transaction and every later one. The updateErrorLog override then clears
 * the cached balance for each distinct source before logging, so a later check fetches it again.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.exception.AccountNotActivatedException
import com.dortara.common.exception.BandwidthNotEnoughException
import com.dortara.common.exception.EnergyNotEnoughException
import com.dortara.common.exception.EstimateGasException
import com.dortara.common.exception.GetBalanceFailedException
import com.dortara.common.exception.InsufficientBalanceException
import com.dortara.common.exception.InsufficientFeeException
import com.dortara.common.exception.ResourceGetFailedException
import com.dortara.common.db.Transaction
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.utils.BuildStatus
import com.dortara.common.utils.bip44.GoCoinHelper
import java.math.BigDecimal
import java.util.HashSet

/** 构建一笔交易之前会获取账户余额，判断余额够不够 */
open class AmountCheckHandler(
    walletApplication: AbsWalletApplication,
    private val feeCalculator: FeeCalculator
) : TransactionHandler(walletApplication) {

    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        // Smallest amounts go first, so a shortfall stops the batch at the cheapest transaction
        // that fails. For example, amounts 5, 1 and 3 run as 1, 3, 5, and a failure at 3 marks
        // both 3 and 5.
        val sortedTransactions = transactions.sortedBy { it.amountDecimal }
        var failedRecord: Transaction? = null
        try {
            for (transaction in sortedTransactions) {
                failedRecord = transaction
                if (!checkAmount(transaction)) {
                    throw InsufficientBalanceException()
                }
                if (!GoCoinHelper.isMainCurrency(currency)) {
                    if (!checkFeeAmount(transaction)) {
                        throw InsufficientFeeException()
                    }
                }
                // An exception thrown by a later handler lands in the same catch and also marks
                // this transaction and the rest as failed.
                nextHandler?.handleTx(currency, mutableListOf(transaction))
            }
        } catch (e: Exception) {
            lwarn(TAG, "${e.stackTraceToString()}")
            // the failed transaction and all after it are marked as failed
            val failIndex = sortedTransactions.toMutableList().indexOf(failedRecord)
            handleCheckAmountException(
                e,
                sortedTransactions.toMutableList().subList(failIndex, sortedTransactions.size)
            )
        }
    }

    /**
     * 检查余额是否足够
     */
    protected open suspend fun checkAmount(
        transaction: Transaction,
        minBalance: BigDecimal = BigDecimal.ZERO
    ): Boolean {
        val currency = transaction.currency!!
        // A main currency is looked up under its mapped main-currency flag. A token uses the
        // transaction's own flag, which must not be null.
        val flag =
            if (GoCoinHelper.isMainCurrency(currency)) GoCoinHelper.mapMainCurrency(currency) else transaction.flag!!
        val address = transaction.sourceAddress!!
        val balance = BalanceCache.getInstance(currency).getBalance(currency, address, flag, walletApplication)
            ?: run {
                linfo(TAG, "$currency flag=$flag address=$address 获取余额失败")
                throw GetBalanceFailedException()
            }

        // The failing branches throw rather than return false, so callers see either true or an
        // exception.
        if (GoCoinHelper.isMainCurrency(currency)) {
            // main currency balance must also cover the fee
            val fee = feeCalculator.calculateFee(transaction)
            val finalAmount = transaction.amountDecimal
            linfo(TAG, "$currency flag=$flag checkAmount:balance=$balance calculateFee=$fee")
            // Example: balance 10, fee 0.5, amount 9.6 and minBalance 0 need 10.1, so this throws
            // InsufficientBalanceException.
            if (balance < fee.add(finalAmount).add(minBalance)) {
                linfo(TAG, "${transaction.recordId} 余额不足 ,balance=${balance.toPlainString()} " +
                        ",need calculateFee=${fee.toPlainString()} " +
                        ",finalAmount=${finalAmount.toPlainString()}" +
                        ",minBalance=${minBalance.toPlainString()}")
                throw InsufficientBalanceException()
            }
        } else {
            val finalAmount = transaction.amountDecimal
            // For a token only the amount is compared here. Its fee is paid in the main currency,
            // which checkFeeAmount checks separately.
            if (balance < finalAmount.add(minBalance)) {
                linfo(TAG, "${transaction.recordId} 余额不足 ,balance=${balance.toPlainString()}  " +
                        ",finalAmount=${finalAmount.toPlainString()}" +
                        ",minBalance=${minBalance.toPlainString()}")
                throw InsufficientBalanceException()
            }
        }

        return true
    }

    open suspend fun checkFeeAmount(transaction: Transaction): Boolean {
        val currency = transaction.currency!!
        val flag = transaction.flag!!
        val address = transaction.sourceAddress!!
        val mainCurrency = GoCoinHelper.mapMainCurrency(currency)
        // A transaction whose main currency is Bitcoin-family skips the fee check entirely.
        if (GoCoinHelper.isBitcoin(mainCurrency)) {
            return true
        }
        val fee = feeCalculator.calculateFee(transaction)
        // The cache is picked by the token's currency, but the balance is read with the main
        // currency as both currency and flag.
        val balance = BalanceCache.getInstance(currency)
            .getBalance(mainCurrency, address, mainCurrency, walletApplication)
            ?: run {
                linfo(TAG, "$currency flag=$flag address=$address 获取矿工费余额失败")
                throw GetBalanceFailedException()
            }
        if (balance < fee) {
            linfo(TAG, "${transaction.recordId} 矿工费余额不足")
            throw InsufficientFeeException()
        }
        return true
    }

    override fun updateErrorLog(log: String, vararg transactions: Transaction) {
        // Transactions are keyed by source address, currency and flag. With this key each cached
        // balance is cleared once, even when many failed transactions share it.
        val set = HashSet<Pair<Pair<String?, String?>, String?>>()
        val newTransactions = arrayListOf<Transaction>()
        transactions.forEach {
            if (set.add((it.sourceAddress to it.currency) to it.flag)) {
                newTransactions.add(it)
            }
        }
        newTransactions.forEach { transaction ->
            BalanceCache.getInstance(transaction.currency!!).clearBalance(transaction.sourceAddress!!, transaction.flag)
        }
        // The full list, duplicates included, still goes to the parent, so every transaction gets
        // the log.
        super.updateErrorLog(log, *transactions)
    }

    /**
     * 自定义构建错误状态下该笔订单的状态
     *
     * @param e [Exception] 根据具体错误决定
     * @param record [Transaction] 标记整批订单或单笔订单
     */
    protected fun handleCheckAmountException(e: Exception, record: Collection<Transaction>) {
        // Each listed exception type maps to a fixed status string, and any other exception
        // becomes "2". For EstimateGasException, a positive code is converted with
        // BuildStatus.serverErrorCodeToLocal, while a code of zero or below yields "22" directly.
        when (e) {
            is EstimateGasException -> {
                // [22]构建订单时,预估Gas失败; 服务端错误码映射为 "7" 时也用 "22"
                updateErrorLog(
                    if (e.code > 0) BuildStatus.serverErrorCodeToLocal(e.code)
                        .let { if (it == "7") "22" else it } else "22",
                    *record.toTypedArray()
                )
            }
            is BandwidthNotEnoughException -> {
                // [26]构建订单时带宽不足
                updateErrorLog("26", *record.toTypedArray())
            }
            is EnergyNotEnoughException -> {
                // [27]构建订单时能量不足
                updateErrorLog("27", *record.toTypedArray())
            }
            is ResourceGetFailedException -> {
                // [28]获取账户带宽和能量失败
                updateErrorLog("28", *record.toTypedArray())
            }
            is AccountNotActivatedException -> {
                // [31]账户未被激活
                updateErrorLog("31", *record.toTypedArray())
            }
            is GetBalanceFailedException -> {
                // 获取余额失败
                updateErrorLog("3", *record.toTypedArray())
            }
            is InsufficientFeeException -> {
                // 余额不足以支付转账所需要的矿工费
                updateErrorLog("1", *record.toTypedArray())
            }
            is InsufficientBalanceException -> {
                // 余额不足
                updateErrorLog("0", *record.toTypedArray())
            }
            else -> {
                // 其他不明确的异常, 归类为构建失败
                updateErrorLog("2", *record.toTypedArray())
            }
        }
    }
}
