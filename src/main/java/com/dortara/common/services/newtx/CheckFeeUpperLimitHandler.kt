/*
 * Filters a batch of transactions down to those whose fee is within the limit for their currency
 * and flag, or whose record is allowed to exceed it. Each transaction gets a three-way result:
 * true forwards it, false writes status "18", and null means no decision. Transactions that get
 * false or null are left out of the batch passed on. A fee estimation failure writes an error
 * status inside the check itself.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.exception.EstimateGasException
import com.dortara.common.linfo
import com.dortara.common.log
import com.dortara.common.lwarn
import com.dortara.common.services.FeeService
import com.dortara.common.utils.BuildStatus

class CheckFeeUpperLimitHandler(
    walletApplication: AbsWalletApplication,
    private val feeCalculator: FeeCalculator
) : TransactionHandler(walletApplication) {
    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        val outputTxs = mutableListOf<Transaction>()
        for (tx in transactions) {
            when (checkFeeUpperLimit(tx)) {
                true -> {
                    outputTxs.add(tx)
                }

                false -> {
                    linfo(TAG, currency + " 当前矿工费超过上限")
                    updateErrorLog("18", tx)
                }

                null -> {
                    linfo(TAG, "$currency 验证矿工费上限失败")
                }
            }
        }
        // This runs even when outputTxs is empty, so the next handler, if set, is still called for
        // this currency.
        nextHandler?.handleTx(currency, outputTxs)
    }

    private suspend fun checkFeeUpperLimit(tx: Transaction): Boolean? {
        // 如果是需要允许手续费过高，直接返回 true
        if (walletApplication.recordService.isOverrideTxFeeLimit(tx)) {
            return true
        }
        try {
            // 手续费计算
            val finalFee = feeCalculator.calculateFee(tx)

            // 获取花费手续费的上限
            val feeLimit = FeeService.getFeeLimit(tx.currency!!, tx.flag!!, walletApplication)
            log(
                TAG,
                "${tx.recordId}       feeLimit=${feeLimit?.toPlainString()}     gasPrice=${tx.feeDecimal}     finalFee=${finalFee.toPlainString()}     extraData=${tx.trxExtData}"
            )

            // 查看花费的手续费是否超过该类型币的上限
            return if (feeLimit != null) {
                // A fee exactly equal to the limit passes. For example, a fee of 0.01 against a
                // limit of 0.01 returns true.
                finalFee <= feeLimit
            } else {
                // With no known limit, the check cannot decide. doWork only logs this and writes
                // no error status.
                null
            }
        } catch (ex: EstimateGasException) {
            // 如果估算费用失败, 返回 null
            lwarn(TAG, ex.stackTraceToString())
            var status = "22"
            // Only a positive server code is mapped. If the mapped status is "7", status stays
            // "22".
            if (ex.code > 0) {
                val localStatus = BuildStatus.serverErrorCodeToLocal(ex.code)
                if (localStatus != "7") {
                    status = localStatus
                }
            }
            updateErrorLog(status, tx)
        } catch (ex: Exception) {
            lwarn(TAG, ex.stackTraceToString())
            updateErrorLog("34", tx)
        }
        // Both catch branches reach here after writing their status, so doWork only logs the null.
        return null
    }

}
