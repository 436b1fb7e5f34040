/*
 * Builds the outgoing TRX transaction pipeline as a chain of handlers. Each handler's doWork gets
 * a currency and a batch of transactions, may drop some, and passes the rest on through
 * nextHandler?.handleTx. A handler that does not forward ends work on that batch, so later stages
 * only see what earlier ones kept. The nested handlers cap how many transactions each source
 * address sends through when a resource fee mode is active, reject transactions that fail TRX or
 * token balance checks, request resource-pool delegation, and charge fee and resources after the
 * save step. Rejected transactions are marked through updateErrorLog with a short code string.
 */
package com.dortara.approval.core.services.newtx

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.db.TransactionBuildRecord
import com.dortara.approval.core.services.RecordService
import com.dortara.approval.core.services.ResourceDelegateService
import com.dortara.common.linfo
import com.dortara.common.toJson
import com.dortara.common.db.Transaction
import com.dortara.common.exception.GetTrxFeeConfigFailedException
import com.dortara.common.net.ResultCode
import com.dortara.common.services.FeeService
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.TrxBuildTransaction
import com.dortara.common.services.newtx.TrxResetBalanceCacheHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.services.transaction.TrxBalanceChecker

class DispatchTrxBuildTransaction(override val walletApplication: WalletApplication) : TrxBuildTransaction(walletApplication) {
    override fun init(): TransactionHandler {
        // Order matters here. The per-address cap runs before FeeHandler and
        // GroupByAddressHandler, and the balance filter runs before TrxResourcePoolHandler.
        // TrxResetBalanceCacheHandler is added twice, once near the start and again after the
        // resource-pool step. SaveTransactionHandler comes before OutTxConsumeHandler, so charging
        // happens only after the save step.
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(TrxResetBalanceCacheHandler(walletApplication))
            .next(ResourceDelegatedFilterHandler(walletApplication))
            .next(SyncUncompletedTxStatusHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(BalanceFilterHandler(walletApplication))
            .next(TrxResourcePoolHandler(walletApplication))
            .next(TrxResetBalanceCacheHandler(walletApplication))
            .next(TrxAmountCheckHandler(walletApplication, feeCalculator))
            .next(CheckBroadcastFailedHandler(walletApplication))
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .next(OutTxConsumeHandler(walletApplication))//交易保存后，扣除TRX手续费和资源
            .next(SyncBroadCastTxHandler(walletApplication))
            .build()
    }

    class OutTxConsumeHandler(walletApplication: WalletApplication) : TransactionHandler(walletApplication) {

        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            // Calls outFeeAndResource for every transaction, then forwards the whole batch
            // unchanged, so this handler never drops anything.
            transactions.forEach {
                TrxBalanceChecker.outFeeAndResource(it, walletApplication)
            }
            nextHandler?.handleTx(currency, transactions)
        }
    }

    class BalanceFilterHandler(walletApplication: WalletApplication) : TransactionHandler(walletApplication) {

        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            // Sorting ascending by amountDecimal fixes the order of the balance checks and
            // outAmount calls, smallest amount first. A passing token transaction calls outAmount
            // before the next transaction is checked.
            val ts = transactions.sortedBy { it.amountDecimal }.toMutableList()
            val validTxs = mutableListOf<Transaction>()
            for (tx in ts) {
                val valid = if (tx.currency == "TRX") {
                    // TRX transactions whose type is in this list pass without a balance check.
                    // Every other TRX transaction must pass checkTrxBalance for its source
                    // address.
                    if (tx.type in listOf(17, 18, 19, 20, 21, 25, 24)) {
                        true
                    } else {
                        TrxBalanceChecker.checkTrxBalance(
                            tx.sourceAddress!!, tx.amountDecimal, walletApplication
                        )
                    }
                } else {
                    // A null result from checkTokenAmount counts as a failure, and outAmount runs
                    // only for transactions that pass.
                    val pass = TrxBalanceChecker.checkTokenAmount(tx, walletApplication) == true
                    if (pass) {
                        // 代币订单提前消费trx
                        TrxBalanceChecker.outAmount(
                            tx.sourceAddress!!, tx.amountDecimal, walletApplication
                        )
                    }
                    pass
                }
                if (valid) validTxs.add(tx)
            }

            // After removing the valid transactions, ts holds only the rejected ones, and each of
            // them is logged with code "0".
            ts.removeAll(validTxs)
            if (ts.isNotEmpty())
                walletApplication.recordService.updateErrorLog(
                    "0", *ts.toTypedArray()
                )

            // If every transaction was rejected, nothing is forwarded and the chain stops for this
            // batch.
            if (validTxs.isNotEmpty()) {
                nextHandler?.handleTx(
                    currency, validTxs
                )
            }
        }
    }

    /**
     * 资源模式为0时处理所有交易；
     * 没有代理记录时，每个地址只处理10条交易；
     * 有代理记录时，只处理代理过的交易（最多10条）和其他地址的交易（每个地址最多10条）
     */
    class ResourceDelegatedFilterHandler(walletApplication: WalletApplication) : TransactionHandler(walletApplication) {
        private val resourceDelegateService = ResourceDelegateService(walletApplication)
        /**
         * Fee mode 0 lets the whole batch through. Any other mode limits the batch by source
         * address and by the record ids that resourceDelegateService returns.
         */
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            // A null deviceId throws here. If the fee mode cannot be read, every transaction gets
            // code "36" and GetTrxFeeConfigFailedException stops the chain.
            val feeMode = FeeService.getTrxFeeMode(walletApplication.deviceId!!)
            if (feeMode == null) {
                updateErrorLog("36", *transactions.toTypedArray())
                throw GetTrxFeeConfigFailedException()
            }
            val filteredTransactions = if (feeMode == 0) {
                transactions
            } else {
                walletApplication.isDebug
                val delegateRecordId = resourceDelegateService.getDelegatedRecordId()
                linfo(TAG, "代理记录ID---result:${delegateRecordId.toJson()}")
                if (delegateRecordId.isEmpty()) {
                    // With no delegated records, each source address keeps its first 10
                    // transactions in input order. For example, 12 transactions from address X and
                    // 3 from Y give 10 from X plus 3 from Y.
                    val result = transactions.groupBy { it.sourceAddress }.values.flatMap { list -> list.take(10) }
                    linfo(TAG, "没有代理记录---result:${result.map { it.recordId }.toJson()}")
                    result
                } else {
                    // Delegated ids with no record returned by getTransactionByRecordIds are
                    // removed from the cache under both 0 and 1. delegateRecordId was read before
                    // this removal, so the filter below still matches those ids.
                    val delegateRecords = ((walletApplication.recordService as RecordService).getTransactionByRecordIds(delegateRecordId))
                    val completedIds = delegateRecords.map { it.recordId }
                    val incomplete = delegateRecordId.filterNot { completedIds.contains(it) }
                    linfo(TAG, "completedId---result:${incomplete.toJson()}")
                    incomplete.forEach {
                        resourceDelegateService.removeCachedTxRecordId(it, 0)
                        resourceDelegateService.removeCachedTxRecordId(it, 1)
                    }
                    // 获取代理过的交易
                    val filterDelegateTxList = transactions.filter { it.recordId in delegateRecordId }.take(10)
                    linfo(TAG, "代理过的记录---result:${filterDelegateTxList.map { it.recordId }.toJson()}")
                    // 还能代理的交易列表
                    val filterNoDelegateTxList = transactions.toMutableList().apply {
                        val accounts = filterDelegateTxList.map { it.sourceAddress }
                        removeAll { it.sourceAddress in accounts }
                    }
                    linfo(TAG, "所有的的记录---result:${filterNoDelegateTxList.map { it.recordId }.toJson()}")
                    // 将能代理的 (可精简)
                    val result = mutableListOf<Transaction>().apply {
                        filterNoDelegateTxList.groupBy { it.sourceAddress }.forEach { (s, u) ->
                            addAll(u.take(10))
                        }
                        addAll(filterDelegateTxList)
                    }
                    result
                }
            }
            nextHandler?.handleTx(currency, filteredTransactions)
        }
    }

    private class TrxResourcePoolHandler(walletApplication: WalletApplication) : TransactionHandler(walletApplication) {

        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            val txFiltered = checkTrxDelegateStatus(transactions as List<TransactionBuildRecord>)
            // An empty filtered list stops the chain for this batch.
            if (txFiltered.isEmpty()) return
            nextHandler?.handleTx(currency, txFiltered)
        }

        private suspend fun checkTrxDelegateStatus(transactions: List<TransactionBuildRecord>): List<TransactionBuildRecord> {
            val feeMode = FeeService.getTrxFeeMode(walletApplication.deviceId!!)
            // Mode 0 skips delegation entirely. Only mode 2 continues, and any other value,
            // including null, marks the batch with code "36" and drops it.
            if (feeMode == 0) return transactions
            if (feeMode == null || feeMode != 2) {
                linfo(TAG, "获取资源使用模式失败")
                updateErrorLog("36", *transactions.toTypedArray())
                return emptyList()
            }
            // If any transaction already has delegate status true, only those continue. The others
            // wait for a later run.
            val delegating =
                transactions.filter { walletApplication.resourceDelegateService!!.checkResPoolDelegateStatus(it, 0) == true }
            if (delegating.isNotEmpty())
                return delegating
            // Only transactions with a null status go on to a new delegation request. Transactions
            // whose status is false are dropped from this batch.
            val noDelegate = transactions.filter { walletApplication.resourceDelegateService!!.checkResPoolDelegateStatus(it, 0) == null }
            return if (noDelegate.isNotEmpty()) {
                // A copy is passed because delegateTrxResource casts its argument to MutableList
                // and removes items from it.
                delegateTrxResource(noDelegate.toMutableList())
            } else {
                emptyList()
            }
        }

        private suspend fun delegateTrxResource(ts: List<TransactionBuildRecord>): List<TransactionBuildRecord> {
            val feeMode = FeeService.getTrxFeeMode(walletApplication.deviceId!!)
            // Only type 0 transactions are delegated. If the batch has any other type, those are
            // returned at once and the type 0 ones are not handled in this call.
            if (feeMode == 0) return ts
            //只代理type为0的交易，其余交易直接返回
            val delegateTs = ts.filter { it.type == 0 }
            val left = (ts as MutableList).also {
                it.removeAll(delegateTs)
            }
            if (left.isNotEmpty()) return left

            // groupBy never produces an empty group, so checkAddrHasDelegatedTx can read index 0
            // of each txList.
            val tsGroup = delegateTs.groupBy { it.sourceAddress!! }
            //先判断此账户是否已经存在代理记录
            tsGroup.forEach { (addr, txList) ->
                if (checkAddrHasDelegatedTx(txList)) {
                    // An address that already has a delegated transaction waiting to build is
                    // marked with code "37" and skipped.
                    walletApplication.recordService.updateErrorLog("37", *txList.toTypedArray())
                    return@forEach
                }
                val usage = walletApplication.resourceDelegateService!!.calculateTrxRequiredResources(
                    addr, "TRX", "", txList
                )

                // When no resource estimate is available, the address is skipped without any error
                // code.
                if (usage == null) {
                    return@forEach
                }
                // usage.first is sent as energy and usage.second as bandwidth, both as plain
                // decimal strings without an exponent.
                val energy = usage.first.toPlainString()
                val bandwidth = usage.second.toPlainString()
                val result =
                    walletApplication.resourceDelegateService!!.requestResourcePoolDelegate(addr, "TRX", "", energy, bandwidth, txList)
                linfo(TAG, "trxFeeMode: requestDelegateResult:${result?.data.toJson()}")
                // A successful request marks the group with code "43". The transactions are not
                // forwarded in this run.
                if (result?.success == true) {
                    updateErrorLog("43", *txList.toTypedArray())
                } else {
                    if (result?.code == ResultCode.CODE_RES_POOL_ALREADY_DELEGATED) {
                        walletApplication.recordService.updateErrorLog("37", *txList.toTypedArray())
                        // On code 3087, the returned delegations are released once per record.
                        val recordIdResourceType = result.data.distinctBy {
                            it.recordId
                        }
                        recordIdResourceType.forEach {
                            walletApplication.resourceDelegateService!!.requestResourcePoolUnDelegate(
                                it.recordId
                            )
                        }
                    } else {
                        // Any other failure, including a null result, marks the group with code
                        // "35".
                        walletApplication.recordService.updateErrorLog("35", *txList.toTypedArray())
                    }
                    linfo(TAG, "资源池代理失败--${result.toJson()}")
                }
            }
            // An empty list is returned after the delegation attempts, so nothing from this path
            // reaches the next handler in the same run.
            return mutableListOf<TransactionBuildRecord>()
        }

        /**
         * Loads the waiting-build transactions for the distinct delegated record ids and checks
         * whether any of them shares the group's source address. currentRecordIds is only logged.
         */
        private fun checkAddrHasDelegatedTx(transactionList: List<Transaction>): Boolean {
            val rs = walletApplication.resourceDelegateService as ResourceDelegateService
            val delegateRecordId = rs.getDelegatedRecordId()
            val currentRecordIds = transactionList.map { it.recordId }
            val distinct = delegateRecordId.distinct()
            val list = (walletApplication.recordService as RecordService).getWaitingBuildTransactionByRecordIds(
                distinct
            )
            val sourceAddresses = list.map { it.sourceAddress }
            linfo("checkAddrHasDelegatedTx", "delegateRecordId:${delegateRecordId.toJson()} \n currentRecordIds:${currentRecordIds.toJson()}")
            return sourceAddresses.contains(transactionList[0].sourceAddress)
        }
    }
}
