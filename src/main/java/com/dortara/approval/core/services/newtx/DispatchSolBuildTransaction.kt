/*
 * Builds Solana transactions by taking the unbuilt records for a currency and passing them through
 * chained TransactionHandler stages for fees, nonce accounts, balance checks, extra data, signing,
 * saving and broadcasting. Records of type 33 and 34 go through a shorter chain first and are
 * removed before the rest reach the main handler. The nested handler fills each record's extraData
 * with a durable nonce read from one of the sender's nonce accounts, or with the chain's latest
 * block hash when the sender has no nonce account. It skips nonce accounts already used by
 * unconfirmed records and rejects a nonce already seen on recent confirmed or pending records. A
 * record whose extra data cannot be fetched stops at that stage.
 */
package com.dortara.approval.core.services.newtx

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.db.dao.TransactionDao
import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.exception.SolNonceAccountNotFoundException
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetSolNonce
import com.dortara.common.net.ParamsGetSolRecentBlockHash
import com.dortara.common.net.ResultGetSolNonce
import com.dortara.common.net.ResultSolRecentBlock
import com.dortara.common.gson
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.toJson
import com.dortara.common.services.newtx.AmountCheckHandler
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CalculateAvailableBalanceHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GetExtraDataInterface
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SolBuildTransaction
import com.dortara.common.services.newtx.SolBuildTransaction.NonceAccountHandler
import com.dortara.common.services.newtx.SolBuildTransaction.SolTrxExtraData
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder

import kotlinx.coroutines.runBlocking

/**
 * @Description: SOL构建交易
 */
class DispatchSolBuildTransaction(override val walletApplication: WalletApplication) : SolBuildTransaction(walletApplication) {

    /**
     * Each read of extraDataHandler creates a new handler bound to the global
     * WalletApplication.INSTANCE, not to a builder's walletApplication.
     */
    companion object{
        val extraDataHandler: TransactionHandler
            get() = DispatchGetSolBlockHashHandler(WalletApplication.INSTANCE)
    }

    /**
     * 构建交易时，从网络上获取nonce或区块hash
     */
    private class DispatchGetSolBlockHashHandler(walletApplication: AbsWalletApplication) : TransactionHandler(walletApplication),
        GetExtraDataInterface {

        /**
         * Handles records one at a time and passes each on as a single-item list. A record goes to
         * the next stage only when extraData is non-null, so later stages never see a record that
         * got null.
         */
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            transactions.forEach { transaction ->

                val extraData = if(transaction.accelerate){
                    // Accelerated records keep the extraData they already carry, and no network
                    // call is made.
                    transaction.extraData
                } else {
                    getExtraData(transaction)
                }

                if (extraData != null) {
                    transaction.extraData = extraData
                    nextHandler?.handleTx(currency, listOf(transaction))
                }

            }
        }

        /**
         * 获取solana链上区块临时hash
         */
        override suspend fun getExtraData(transaction: Transaction): String? {
            try {
                // For an accelerated record, the nonce is read again from the source nonce account
                // stored in trxExtData. Because the pending list is empty, repeats are checked
                // only against recent confirmed records.
                if (transaction.accelerate) {
                    // 加速上笔交易
                    val trxExtData: SolTrxExtraData = gson.fromJson(
                        transaction.trxExtData,
                        SolTrxExtraData::class.java
                    )
                    return getSolNonce(transaction, trxExtData.sourceNonceAccount, listOf())
                }
                // A null sourceAddress throws here, and the generic catch below turns that into a
                // logged null result.
                val sourceAddress = transaction.sourceAddress!!
                val handler = NonceAccountHandler(this.walletApplication)
                val nonceAccounts = handler.getNonceAccounts(sourceAddress)
                if (!nonceAccounts.isNullOrEmpty()) {

                    // For type 34, the record's own targetNonceAccount from trxExtData is kept out
                    // of the candidates.
                    val oldExcludeAccount = if (transaction.type == 34) {
                        val trxExtData: SolTrxExtraData = gson.fromJson(
                            transaction.trxExtData,
                            SolTrxExtraData::class.java
                        )
                        trxExtData.targetNonceAccount
                    } else ""

                    // 剔除等待确认交易中已使用的nonce account
                    val waitingCfmTxes = walletApplication.recordService.getUncheckedTransaction(transaction.currency!!, transaction.sourceAddress!!)
                        .filter { !it.trxExtData.isNullOrEmpty() }
                    val allAccounts = findUsableNonceAccounts(nonceAccounts, waitingCfmTxes)
                    val availableAccounts = allAccounts.filter { it != oldExcludeAccount}
                    if (availableAccounts.isNotEmpty()) {
                        // Example: if the accounts are [A, B, C] and pending records use A, the
                        // candidates are [B, C]. Order is kept, so B is chosen.
                        val useAccount = availableAccounts.first()
                        return getSolNonce(transaction, useAccount, waitingCfmTxes)
                    } else {
                        // When every nonce account is taken, type 34 falls back to the latest
                        // block hash. Other types fail with SolNonceAccountNotFoundException,
                        // which is handled below.
                        if (transaction.type == 34) {
                            // 类型34不校验，返回最新区块hash
                            return getSolRecentBlockHash(transaction)
                        }
                        throw SolNonceAccountNotFoundException("未找到可用的SOL nonce account")
                    }

                } else {
                    // 没有nonce account，查询链上最新区块hash
                    return getSolRecentBlockHash(transaction)
                }
            } catch (e: SolNonceAccountNotFoundException) {
                // Nonce-account failures, including repeats found by checkRepeatedNonce, log a
                // warning and record error code 42 on the transaction before null is returned.
                e.message?.let { lwarn(TAG, it) }
                updateErrorLog("42", transaction)
            } catch (e: Exception) {
                // Any other exception, such as a null assertion or a JSON parse failure, is only
                // logged.
                lwarn(TAG, e.stackTraceToString())
            }
            return null
        }

        /**
         * Returns the accounts in their original order, minus any account that a pending record
         * names as its sourceNonceAccount.
         */
        private fun findUsableNonceAccounts(nonceAccounts: List<String>, waitingCfmTxes: List<Transaction>): List<String> {

            val used = waitingCfmTxes.map {
                gson.fromJson(it.trxExtData, SolTrxExtraData::class.java).sourceNonceAccount
            }.distinct()
            return nonceAccounts.filterNot { it in used }
        }

        /**
         * 获取SOL设备记录的nonce account中最近未被使用的nonce
         */
        private suspend fun getSolNonce(transaction: Transaction, nonceAccount: String, waitingCfmTxes: List<Transaction>): String? {
            // Queries the current nonce of the given nonce account using this device's id. A
            // non-success response returns null and leaves the record unchanged.
            val result = ApiService.rpc
                .getSolNonce(
                    Params(
                        ParamsGetSolNonce(
                            nonceAccount,
                            walletApplication.deviceId!!
                        )
                    )
                )
            if (result.success) {
                val pendingNonce = (result.data as ResultGetSolNonce).nonce

                // trxExtData is replaced with the chosen nonce account before the repeat check, so
                // the record keeps the new value even if the check throws.
                transaction.trxExtData = SolTrxExtraData(nonceAccount).toJson()

                linfo(TAG, "获取SOL nonce --- account: $nonceAccount, nonce: $pendingNonce")
                // 检查是否重复使用nonce
                if (checkRepeatedNonce(transaction.sourceAddress!!, transaction.currency!!, pendingNonce, waitingCfmTxes)) {
                    lwarn(TAG, "检查到重复nonce：$pendingNonce")
                    throw SolNonceAccountNotFoundException("检查到重复nonce，等待交易确认")
                }

                return pendingNonce
            } else {
                return null
            }

        }

        /**
         * Throws instead of returning true when a repeat is found. It first compares the new nonce
         * with the extraData of the 20 most recent confirmed records for the address and currency,
         * then with the pending list passed in.
         */
        private fun checkRepeatedNonce(address: String, currency: String, pendingNonce: String?, waitingCfmTxes: List<Transaction>): Boolean {
            val dao = TransactionDao(walletApplication.hotDataConnectionSource)
            val confirmedTxes = dao.getAddressRecentConfirmedTransactions(address, currency, 20)
                .filter { it.extraData == pendingNonce }
            if (confirmedTxes.isNotEmpty()) {
                throw SolNonceAccountNotFoundException("检查到重复使用已确认的nonce，等待节点更新nonce")
            }

            val builtTxes = waitingCfmTxes.filter { it.extraData == pendingNonce }
            if (builtTxes.isNotEmpty()) {
                throw SolNonceAccountNotFoundException("检查到重复使用待确认的nonce，等待交易确认")
            }
            return false
        }

        /**
         * 获取SOL串链上最新区块的hash
         */
        private suspend fun getSolRecentBlockHash(transaction: Transaction): String? {
            // Returns the latest block hash for the currency, or null when the RPC reports
            // failure.
            val result = ApiService.rpc
                .getSolRecentBlockHash(Params(ParamsGetSolRecentBlockHash(transaction.currency!!)))

            if (result.success) {
                return (result.data as ResultSolRecentBlock).blockHash
            } else {
                return null
            }
        }

    }

    /**
     * Type 33 and 34 records run through a chain that has no broadcast-status, validation,
     * distinct-filter, available-balance or broadcast stages.
     */
    override suspend fun beginBuild(currency: String) {
        val pendingTxes = walletApplication.recordService.getUnbuildTransactions(currency).toMutableList()

        //创建/提取nonce account
        val nonceAccountTxes = pendingTxes.filter { it.type == 33 || it.type == 34 }
        if (nonceAccountTxes.isNotEmpty()) {
            linfo(TAG, " ${nonceAccountTxes.size} 条待构建创建/提取nonce account数据")
            val txHandler = WorkerChainBuilder()
                .next(FeeHandler(walletApplication))
                .next(GroupByAddressHandler(walletApplication))
                .next(NonceAccountHandler(walletApplication))
                .next(AmountCheckHandler(walletApplication, feeCalculator)) //手续费检查
                .next(getExtraDataHandler())
                .next(getCurrencySignHandler())
                .next(SaveTransactionHandler(walletApplication))
                .build()

            // The whole chain is awaited before continuing. Records that stopped early in the
            // chain are still removed on the next line.
            txHandler.handleTx(currency, nonceAccountTxes)
            // Removing these records keeps them out of the second pass, so they are not built
            // twice.
            pendingTxes.removeAll(nonceAccountTxes)
        }

        linfo(TAG, " ${pendingTxes.size} 条待构建数据")
        val txHandler = getTransactionHandler()
        txHandler.handleTx(currency, pendingTxes)

    }

    /**
     * Both chains get a fresh handler instance from this method.
     */
    override fun getExtraDataHandler(): TransactionHandler
        = DispatchGetSolBlockHashHandler(walletApplication)

    /**
     * 获取nonce account
     */
    fun getNonceAccounts(address: String) = runBlocking {
        // runBlocking blocks the calling thread until the lookup finishes, and a null result
        // becomes an empty list.
        NonceAccountHandler(walletApplication).getNonceAccounts(address) ?: listOf()
    }

    /**
     * Stages run in the listed order. Grouping and nonce-account calculation come before the
     * balance and fee checks. Extra data is fetched just before signing, and the signed record is
     * saved before the broadcast stage.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication)) // 广播中的数据
            .next(SyncUncompletedTxStatusHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication)) // 过滤非法数据

            .next(FeeHandler(walletApplication))

            .next(GroupByAddressHandler(walletApplication))

            .next(FilterDistinctParamsHandler(walletApplication))
            .next(NonceAccountHandler(walletApplication))//构建交易中，计算nonce account
            .next(CalculateAvailableBalanceHandler(walletApplication)) // 计算可用的balance

            .next(AmountCheckHandler(walletApplication, feeCalculator)) //手续费检查
            .next(CheckBroadcastFailedHandler(walletApplication))

            .next(getExtraDataHandler()) //获取区块hash

            .next(getCurrencySignHandler()) //交易签名

            .next(SaveTransactionHandler(walletApplication))  //保存已签名的交易
            .next(SyncBroadCastTxHandler(walletApplication))  //广播交易
            .build()
    }
}
