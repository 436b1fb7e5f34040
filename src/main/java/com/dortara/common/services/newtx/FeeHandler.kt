/*
 * Groups transactions by flag, then splits each group into those the record service returns as
 * ignoring the fee floor and the rest. It fetches a fee for each subset from FeeService and stamps
 * it on the transactions. Only subsets whose fee lookup succeeded go on to the next handler.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.equalsNum
import com.dortara.common.linfo
import com.dortara.common.services.FeeService
import com.dortara.common.toJson
import java.math.BigDecimal

open class FeeHandler(walletApplication: AbsWalletApplication) :
    TransactionHandler(walletApplication) {
    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        //按flag分组，分别获取对应的手续费
        val listMap = mutableMapOf<String?, MutableList<Transaction>>()
        // Null flags share one group, and groups keep first-seen order; e.g. flags A,B,A give
        // group A with two transactions, then group B.
        transactions.forEach { tx ->
            listMap.getOrPut(tx.flag) { mutableListOf() }.add(tx)
        }
        listMap.forEach { (flag, txList) ->
            //过滤出忽略手续费下限的交易
            val filterIgnoreFeeLimitRecords = walletApplication.recordService.filterIgnoreFeeLimitRecords(txList);
            linfo(TAG,filterIgnoreFeeLimitRecords.map { it.recordId }.toString())
            if (filterIgnoreFeeLimitRecords.isNotEmpty()){
                // The ignore-limit subset is priced by its own lookup and forwarded before the
                // rest, as a separate batch.
                val setFeeOk = setFee(currency, flag!!, filterIgnoreFeeLimitRecords,true)
                if (setFeeOk) {
                    nextHandler?.handleTx(currency, filterIgnoreFeeLimitRecords)
                }
            }
            // The remainder is every transaction the filter did not return, matched through
            // contains and so by Transaction equality.
            val nonIgnoreRecords = txList.filter { !filterIgnoreFeeLimitRecords.contains(it) };
            if (nonIgnoreRecords.isNotEmpty()){
                val setFeeOk = setFee(currency, flag!!, nonIgnoreRecords)
                if (setFeeOk) {
                    nextHandler?.handleTx(currency, nonIgnoreRecords)
                }
            }
        }
    }

    /**
     * Returns true only when a result exists and reports success; otherwise each transaction in
     * txList gets an error log and the caller forwards nothing.
     */
    private suspend fun setFee(currency: String, flag: String, txList: List<Transaction>,ignoreTxFeeLimit:Boolean = false): Boolean {
        val feeResult = if(!ignoreTxFeeLimit){
            FeeService.getFee(currency, flag, walletApplication)
        }else{
            FeeService.getFeeIgnoreLimit(currency, flag, walletApplication)
        }
        linfo("setFee", "flag=$flag,feeResult=${feeResult.toJson()}")

        if (feeResult != null && feeResult.success) {
            //加速的交易不在这里修改手续费
            txList.forEach { tx ->
                if (!tx.accelerate && tx.feeDecimal.equalsNum(BigDecimal.ZERO)) {
                    tx.feeStr = feeResult.data.txFee
                }
            }
            return true
        } else {
            //错误码3025与其它失败记录不同的错误日志
            if(feeResult?.code == 3025){
                updateErrorLog("18", *txList.toTypedArray())
            }else{
                updateErrorLog("2", *txList.toTypedArray())
            }

        }
        return false
    }


}
