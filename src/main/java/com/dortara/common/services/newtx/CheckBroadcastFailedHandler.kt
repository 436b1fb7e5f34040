/*
 * Decides one transaction at a time whether it may continue down the chain. A transaction is held
 * back when its source address already has records waiting to be broadcast, with two exceptions:
 * synchronous broadcasting is off, or the main currency is whitelisted. Accelerated transactions
 * always pass, and held ones are only logged.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.linfo
import com.dortara.common.toJson
import com.dortara.common.utils.BROADCAST_BLOCK_CURRENCY_WHITE_LIST
import com.dortara.common.utils.bip44.GoCoinHelper

/**
 * 1. 判断同一地址是否有未广播的订单
 * 2. 有则跳过该订单（加速订单除外）
 */
class CheckBroadcastFailedHandler(walletApplication: AbsWalletApplication) : TransactionHandler(walletApplication) {

    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        transactions.forEach { tx ->
            if (!checkNeedBlock(tx) || tx.accelerate) {
                nextHandler?.handleTx(currency, listOf(tx))
            } else {
                linfo(TAG, "$currency 有未广播的订单")
            }
        }
    }

    private fun checkNeedBlock(tx: Transaction): Boolean {
        // 是否有未广播订单需要阻塞
        val blockByBroadcastFailed = if (walletApplication.syncBroadCast
            // 并且该币种不在白名单中
            && !BROADCAST_BLOCK_CURRENCY_WHITE_LIST.contains(GoCoinHelper.mapMainCurrency(tx.currency!!))
        ) {
            // Pending broadcasts are looked up for this currency and then narrowed to the same
            // source address.
            val list = walletApplication.recordService.getPrepareToBroadcastData(listOf(tx.currency!!))
                .filter { it.sourceAddress == tx.sourceAddress }
            if (list.isNotEmpty()) {
                linfo(tx.currency + "-" + TAG, list.toJson())
            }
            list.isNotEmpty()
        } else false

        return blockByBroadcastFailed
    }

}
