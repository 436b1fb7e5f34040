/*
 * Syncs one currency's unfinished wallet transactions with their withdrawal status on the server,
 * and passes the ones still pending on to the next handler. doWork merges unchecked transactions
 * from the database with the incoming ones and runs checkTxStatus on chunks of them. checkTxStatus
 * polls status-2 transactions over RPC and routes accelerated bitcoin transactions through
 * checkUtxoAccTxStatus. It passes non-zero-type transactions straight through and de-duplicates
 * the rest with checkDuplicatedTxes before one business-API query. Server results rewrite local
 * state through recordService, and only status-0 transactions of the requested currency reach
 * nextHandler.
 */
package com.dortara.approval.core.services.newtx

import com.dortara.approval.core.db.dao.BitcoinRecordIdMapDao
import com.dortara.approval.core.net.ParamsGetWithdrawOrderStatus
import com.dortara.approval.core.net.RepoUtil
import com.dortara.approval.core.services.RecordService
import com.dortara.approval.core.services.ResourceDelegateService
import com.dortara.common.AbsWalletApplication
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.toJson
import com.dortara.common.db.Transaction
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsTxStatus
import com.dortara.common.net.websocket.RequestObj
import com.dortara.common.net.websocket.TxStatusMessage
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.utils.bip44.GoCoinHelper

/**
 * 检查未完成交易状态
 * 从数据库中查询当前币种的未完成交易，与传入的交易一起按照服务器状态更新钱包内状态，
 * 并查询待确认交易状态
 */
class SyncUncompletedTxStatusHandler(
    walletApplication: AbsWalletApplication
) : TransactionHandler(walletApplication) {

    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        // The database query spans all chains, so this list can hold other currencies and can
        // repeat incoming transactions. The cast requires the service to return a mutable list so
        // the incoming ones can be appended.
        val uncheckedTransactionFromDb = (walletApplication.recordService as RecordService)
            .getUncheckedTransactionAllChain(currency) as MutableList<Transaction>
        uncheckedTransactionFromDb.addAll(transactions)

        val outList = mutableListOf<Transaction>()
        // Each chunk makes its own server request; for example, 120 transactions become chunks of
        // 50, 50 and 20. A chunk that throws is logged and skipped, and the other chunks still
        // run.
        val parts = uncheckedTransactionFromDb.chunked(50)
        for (part in parts) {
            try {
                val checkedList = checkTxStatus(part)
                outList.addAll(checkedList.filter {
                    // The currency check drops transactions that other chains contributed through
                    // the all-chain query.
                    it.status == 0 && it.currency == currency
                })
            } catch (e: Exception) {
                lwarn(TAG, e.stackTraceToString())
            }
        }
        // This runs even when outList is empty, so the next handler always gets a call when one is
        // set.
        nextHandler?.handleTx(currency, outList)
    }

    private suspend fun checkTxStatus(transactions: List<Transaction>): List<Transaction> {
        val allTxList = transactions.toMutableList()
        // Status-2 transactions stay in allTxList after this poll but are left out of the later
        // status-0 filters.
        val waitingConfirmTxs = allTxList.filter { it.status == 2 }
        //查询待确认
        checkWaitingConfirmTxes(waitingConfirmTxs)

        val resultList = mutableListOf<Transaction>()
        val connectionContextTxs = allTxList.filter { it.status == 0 }
        // A null currency throws here and fails the whole chunk, which doWork then skips.
        val bitcoinAccTxs = connectionContextTxs.filter { it.accelerate && GoCoinHelper.isBitcoin(it.currency!!) }
        allTxList.removeAll(bitcoinAccTxs)
        // Transactions of non-zero type, of any status, are returned without a server query;
        // doWork later keeps only those with status 0.
        val accTxes = allTxList.filter { it.type != 0 }
        allTxList.removeAll(accTxes)
        resultList.addAll(checkUtxoAccTxStatus(bitcoinAccTxs))
        resultList.addAll(accTxes)

        // This runs on the status-0 transactions left after the split above, and may delete
        // records even when the early return below skips the server query.
        val mutableListTxes = checkDuplicatedTxes(allTxList.filter { it.status == 0 })

        // allTxList can be non-empty here while holding no status-0 entries, so the record-id
        // check below is still needed.
        if (allTxList.isEmpty()) {
            return resultList
        }

        val recordIds = mutableListTxes.map { it.recordId }
        // This is empty when every status-0 transaction was deleted as a duplicate.
        if (recordIds.isEmpty()) {
            return resultList
        }

        val businessApi = RepoUtil.businessApi
        val result1 = businessApi.getTransactionStatus(
            Params(
                ParamsGetWithdrawOrderStatus(
                    recordIds
                )
            ))
        // On an unsuccessful response nothing is updated, and only the transactions added above
        // are returned.
        if (result1.success) {
            for (transaction in mutableListTxes) {
                // A transaction with no matching server entry is neither updated nor returned this
                // round.
                val orderStatus = result1.data.find { transaction.recordId == it.id } ?: continue
                when (orderStatus.withdrawStatus) {
                    SERVER_STATUS_WITHDRAWING, SERVER_STATUS_REDISPATCH -> {
                        // Only transactions the server is still processing or has re-dispatched
                        // stay pending.
                        if (transaction.status == 0) {
                            resultList.add(transaction)
                        }
                    }
                    SERVER_STATUS_CONFIRMING -> {
                        // A non-accelerated transaction in confirmation is dropped from the result
                        // without a local update.
                        if (transaction.accelerate) {
                            resultList.add(transaction)
                        }
                    }
                    SERVER_STATUS_SUCCESS, SERVER_STATUS_FAILED -> {
                        when {
                            // An accelerated transaction that is still local status 0 is closed as
                            // status 4, whatever the server outcome.
                            transaction.accelerate && transaction.status == 0 -> {
                                //处理加速交易
                                transaction.status = 4
                                walletApplication.recordService.update(transaction)
                            }
                            transaction.hash != null -> {
                                val hash = transaction.hash!!
                                // This goes through the same status-message path as pushed
                                // updates, with 1 for success and 0 for failure.
                                val status = if (orderStatus.withdrawStatus == SERVER_STATUS_SUCCESS) 1 else 0
                                val body = TxStatusMessage(hash, status, 0, 0.0, System.currentTimeMillis())
                                walletApplication.recordService.updateRecordStatus(
                                    RequestObj(
                                        "",
                                        System.currentTimeMillis().toString(),
                                        body.toJson()
                                    )
                                )
                            }
                            else -> {
                                // Without a hash the local status is set directly, to 3 on success
                                // or 4 on failure.
                                transaction.status = if (orderStatus.withdrawStatus == SERVER_STATUS_SUCCESS) 3 else 4
                                walletApplication.recordService.update(transaction)
                            }
                        }
                    }
                    SERVER_STATUS_CANCELED -> {
                        // Both cached entries for the record id, with arguments 0 and 1, are
                        // removed.
                        transaction.status = 5
                        walletApplication.recordService.update(transaction)
                        walletApplication.resourceDelegateService.apply {
                            this as ResourceDelegateService
                            removeCachedTxRecordId(transaction.recordId, 0)
                            removeCachedTxRecordId(transaction.recordId, 1)
                        }
                    }
                }
            }
        }
        return resultList

    }

    companion object {
        private const val TIMEOUT_TIME = 10 * 60 * 1000L
        /**
         * 服务器交易状态 - 提币中
         */
        private const val SERVER_STATUS_WITHDRAWING = 4

        /**
         * 服务器交易状态 - 已重新分发
         */
        private const val SERVER_STATUS_REDISPATCH = 8

        /**
         * 服务器交易状态 - 确认中
         */
        private const val SERVER_STATUS_CONFIRMING = 5

        /**
         * 服务器交易状态 - 提币成功
         */
        private const val SERVER_STATUS_SUCCESS = 6

        /**
         * 服务器交易状态 - 提币失败
         */
        private const val SERVER_STATUS_FAILED = 7

        /**
         * 服务器交易状态 - 已取消
         */
        private const val SERVER_STATUS_CANCELED = 9
    }


    /**
     * 过滤重复交易
     * */
    private fun checkDuplicatedTxes(mutableListTxes: Collection<Transaction>): List<Transaction> {
        // Only the first transaction per recordId is kept, so repeats from the database and from
        // the incoming list collapse into one.
        val mutableList = mutableListTxes.distinctBy { it.recordId }.toMutableList()
        val resultList = mutableListOf<Transaction>()
        //加速或重发的交易直接保留，其余交易若同一记录已有其他状态的交易则删除
        for (transaction in mutableList) {
            if (!transaction.accelerate && !transaction.isResend) {
                // 判断交易是否重复
                val transactionsByRecordId = walletApplication.recordService.getTransactionsByRecordId(transaction)
                val high = transactionsByRecordId.filter {
                    it.status == 3
                            || it.status == 4
                            || it.status == 5
                            || it.status == 2
                }
                if (high.isEmpty()) {
                    resultList.add(transaction)
                } else {
                    walletApplication.recordService.deleteRecord(transaction)
                }
            } else {
                resultList.add(transaction)
            }
        }
        return resultList
    }

    /**
     * 查询所有待确认交易
     */
    private suspend fun checkWaitingConfirmTxes(waitingConfirmTxes: List<Transaction>) {
        if (waitingConfirmTxes.isNotEmpty()) {
            // Only the first transaction's currency is used, and only in the log line.
            val tokenCoin = GoCoinHelper.getTokenCoin(waitingConfirmTxes.first().currency!!)
            linfo(TAG, "$tokenCoin 查询到有${waitingConfirmTxes.size}条待确认交易")
        }
        for (confirmingTx in waitingConfirmTxes) {
            // The RPC takes 1 for any non-zero transaction type and 0 otherwise.
            val type = if (confirmingTx.type != 0) 1 else 0
            try {
                val response = ApiService.rpc.getTxStatus(Params(ParamsTxStatus(confirmingTx.hash!!, type)))
                if (response.success) {
                    // RPC status 1 maps to 1 and 2 maps to 0. Any other value returns from the
                    // whole method, so later transactions in the list are not queried this round.
                    val newStatus = when (response.data.toInt()) {
                        1 -> 1
                        2 -> 0
                        else -> return
                    }
                    val message = TxStatusMessage(confirmingTx.hash!!, newStatus, 0, 0.0, System.currentTimeMillis())
                    val requestObj = RequestObj("", System.currentTimeMillis().toString(), message.toJson())
                    walletApplication.recordService.updateRecordStatus(requestObj)
                }
            } catch (t: Throwable) {
                // 查询失败时忽略，继续处理下一笔
            }
        }
    }

    /**
     * 查询比特币加速交易状态
     * return 返回未完成的交易
     */
    private suspend fun checkUtxoAccTxStatus(utxoAccTxes: List<Transaction>): List<Transaction> {
        val resultList = mutableListOf<Transaction>()
        for (tx in utxoAccTxes) {
            try{
                // The caller already passes only status-0 transactions.
                if (tx.status != 0) continue
                if (accelerateBitcoinRecordIdMapDao == null) {
                    // The DAO is created once on first use and reused by later calls.
                    accelerateBitcoinRecordIdMapDao =
                        BitcoinRecordIdMapDao(walletApplication.hotDataConnectionSource)
                }
                // This maps the accelerated transaction's record id to the record ids it is tied
                // to. With no mapping the transaction is skipped and not returned.
                val recordIds = accelerateBitcoinRecordIdMapDao?.getRecordIdsByAccId(tx.recordId) ?: continue
                val result = RepoUtil.businessApi.getTransactionStatus(
                    Params(
                        ParamsGetWithdrawOrderStatus(
                            recordIds
                        )
                    )
                )
                if (result.success) {
                    val withdrawStatus = result.data.find {
                        // If any linked record has reached server status 6 or 7, the accelerated
                        // transaction is marked 4. If the response is unsuccessful, the
                        // transaction is neither updated nor returned.
                        it.withdrawStatus == 6 || it.withdrawStatus == 7
                    }
                    if (withdrawStatus != null) {
                        tx.status = 4
                        walletApplication.recordService.update(tx)
                    }else {
                        resultList.add(tx)
                    }
                }
            }catch (e: Exception) {
                lwarn(TAG, e.stackTraceToString())
            }
        }
        return resultList
    }
}
