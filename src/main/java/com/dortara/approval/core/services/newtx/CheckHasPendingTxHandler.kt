/*
 * Stops new transactions from any source address that already has stored transactions of status 2,
 * and forwards one transaction for each other address to the next handler.
 */
package com.dortara.approval.core.services.newtx

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.db.dao.TransactionDao
import com.dortara.common.linfo
import com.dortara.common.db.Transaction
import com.dortara.common.services.newtx.TransactionHandler

/**
 * 检查Tx是否有未确认的
 */
class CheckHasPendingTxHandler(
    walletApplication: WalletApplication
) : TransactionHandler(walletApplication) {

    private val transactionDao = TransactionDao(walletApplication.hotDataConnectionSource)

    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        // sourceAddress is forced non-null, so one transaction without it throws before any
        // address is handled.
        val groupByMap =
            transactions.groupBy { it.sourceAddress!! }
        for ((group, txes) in groupByMap) {

            val waitingCfmTxes = transactionDao.getTxBystatus(group, 2)
            if (waitingCfmTxes.isEmpty()) {
                // Only the first transaction of the group goes on. The others for that address are
                // dropped by this call.
                nextHandler?.handleTx(currency, listOf(txes.first()))
                continue
            }
            val ids = waitingCfmTxes.map { it.recordId }
            val businessIds = waitingCfmTxes.map { it.businessId }

            linfo(
                currency + TAG,
                "waitingCfmTxes 不为空,当前地址 $group 有${waitingCfmTxes.size}条交易没确认,id为 $ids,$businessIds"
            )
            // Every transaction of the blocked address gets error code "44", and none is
            // forwarded.
            updateErrorLog("44", *txes.toTypedArray())

        }
    }

}
