/*
 * Broadcast step of the handler chain. With synchronous broadcast on, it first sends every record
 * that the record service reports as ready for this currency. If any send fails and the currency
 * is not white-listed, the incoming transactions get error log "10" and the chain stops here.
 * Otherwise they pass to nextHandler.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.services.IRecordService
import com.dortara.common.utils.BROADCAST_BLOCK_CURRENCY_WHITE_LIST

/**
 * 广播交易
 */
class BroadcastTxHandler(walletApplication: AbsWalletApplication) :
    TransactionHandler(walletApplication) {
    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        if (walletApplication.syncBroadCast) {
            val broadOK = broadCastRecords(currency) //同步

            // If one of three sends fails for a currency outside the white list, broadOK is false,
            // so the batch is marked and dropped.
            if (broadOK || BROADCAST_BLOCK_CURRENCY_WHITE_LIST.contains(currency)) {
                //通过
            } else {
                updateErrorLog("10", *transactions.toTypedArray())
                return
            }

        }
        nextHandler?.handleTx(currency, transactions)
    }

    private suspend fun broadCastRecords(currency: String): Boolean {
        var broadOK = true
        //当前币种未广播成功的数据
        val recordService: IRecordService = walletApplication.recordService
        val records = listOf(currency)
        val prepareToBroadcast = recordService.getPrepareToBroadcastData(records)

        // Keeps sending after a failure, so every prepared record is tried; an empty list leaves
        // the result true.
        prepareToBroadcast.forEach {
            val tx = it
            val broadcastOK = walletApplication.recordService.sendTx(tx)
            if (!broadcastOK) {
                broadOK = false
            }
        }
        return broadOK
    }
}
