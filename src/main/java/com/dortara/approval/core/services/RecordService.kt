/*
 * Keeps withdrawal, staking and resource transactions in the hot database and moves them through a
 * numeric status lifecycle. Rows are created from server requests (new records, accelerate,
 * rebuild, EOS/TRX/SOL staking) with status 0. The build loop reads them back through
 * getUnbuildTransactions and getPrepareToBroadcastData. sendTx then broadcasts through
 * ApiService.rpc and either marks the row as waiting for confirmation or maps the failure code to
 * an error log through updateErrorLog. Changed error logs are queued in errorList and flushed to
 * the business API by submitUnsendRecords, which runs on every getUnbuildTransactions and
 * getUnFinishedCurrencies call. Accelerated bitcoin-family rows are batch rows that
 * BitcoinAccelerator splits into per-record child rows for sending, verification and final
 * storage.
 */
package com.dortara.approval.core.services

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.controller.CancelOrderMessage
import com.dortara.approval.core.controller.RebuildRecordMessage
import com.dortara.approval.core.controller.WithdrawRecord
import com.dortara.approval.core.db.TransactionBuildRecord
import com.dortara.approval.core.db.dao.TransactionDao
import com.dortara.approval.core.net.RepoUtil
import com.dortara.approval.core.net.UnsendRecordLog
import com.dortara.approval.core.net.UnsendRecordParam
import com.dortara.approval.core.services.newtx.DispatchSolBuildTransaction
import com.dortara.approval.core.utils.Constants
import com.dortara.common.colName
import com.dortara.common.equalsNum
import com.dortara.common.gson
import com.dortara.common.lerror
import com.dortara.common.linfo
import com.dortara.common.log
import com.dortara.common.lwarn
import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.dortara.common.db.Address
import com.dortara.common.db.AddressDao
import com.dortara.common.db.EosResource
import com.dortara.common.db.EthTrxExtraData
import com.dortara.common.db.InscriptionRecord
import com.dortara.common.db.Transaction
import com.dortara.common.db.Unspend
import com.dortara.common.exception.AddressNotFoundException
import com.dortara.common.exception.GetBalanceFailedException
import com.dortara.common.exception.InsufficientBalanceException
import com.dortara.common.exception.SolNonceAccountNotFoundException
import com.dortara.common.log.AddressWithFlag
import com.dortara.common.net.ApiService
import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsCreateNonceAccount
import com.dortara.common.net.ParamsEosDelegate
import com.dortara.common.net.ParamsGetNonce
import com.dortara.common.net.ParamsTransaction
import com.dortara.common.net.TranscationResult
import com.dortara.common.net.XrpLedgerResult
import com.dortara.common.net.websocket.AccelerateMessage
import com.dortara.common.net.websocket.RequestObj
import com.dortara.common.net.websocket.ResponseObj
import com.dortara.common.net.websocket.SolCreateNonceAccountParams
import com.dortara.common.net.websocket.TxStatusMessage
import com.dortara.common.net.websocket.toErrorResponse
import com.dortara.common.net.websocket.toSuccessResponse
import com.dortara.common.services.FeeService
import com.dortara.common.services.IRecordService
import com.dortara.common.services.NonceFixTaskService
import com.dortara.common.services.newtx.SolBuildTransaction
import com.dortara.common.utils.BuildStatus
import com.dortara.common.utils.CoroutineUtils
import com.dortara.common.utils.CurrencyUtils
import com.dortara.common.utils.ReflectUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.j256.ormlite.dao.DaoManager
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class RecordService(walletApplication: WalletApplication) :
    IRecordService(walletApplication) {

    /**
     * Besides tagging log lines, this string is the monitor that serialises updateRecordStatus
     * calls, so concurrent status syncs for the same hash cannot interleave their
     * read-modify-write.
     */
    private val TAG = "RecordService"

    /**
     * Connection source for the Address and Unspend DAOs that several methods create on demand; it
     * is the same hot database the transaction DAO uses.
     */
    private val dataConnectionSource = walletApplication.hotDataConnectionSource

    private val hotTransactionDao: TransactionDao by lazy {
        TransactionDao(walletApplication.hotDataConnectionSource)
    }

    private val nonceFixTaskService: NonceFixTaskService by lazy {
        NonceFixTaskService(walletApplication)
    }

    private val resourceDelegateService: ResourceDelegateService by lazy {
        ResourceDelegateService(walletApplication)
    }

    private val bitcoinAccelerator: BitcoinAccelerator by lazy {
        BitcoinAccelerator(walletApplication)
    }



    /**
     * Transactions whose error log changed, queued by updateErrorLog and drained by
     * submitUnsendRecords. Both sides lock on this service instance, so an entry added while a
     * flush is running is either in that flush's snapshot or kept for the next one.
     */
    private val errorList: MutableList<Transaction> = mutableListOf()



    /**
     * Applies a server status sync to every local row sharing the hash; an unknown hash is
     * answered with success so the server does not keep retrying it.
     */
    override fun updateRecordStatus(params: RequestObj<String>): ResponseObj {
        synchronized(TAG) {
            val updateStatusEntity = Gson().fromJson(params.data, TxStatusMessage::class.java)
            if (params.data == null || updateStatusEntity.txHash.isNullOrEmpty()) {
                log(TAG, "sync_txstatus-服务器参数不完整")

                return params.toErrorResponse("1003")
            }
            val localWithdrawRecordList =
                hotTransactionDao.getTransactionByHash(updateStatusEntity.txHash!!)
            if (localWithdrawRecordList.isEmpty()) {
                log(TAG, "sync_txstatus-不存在的交易Hash")

                return params.toSuccessResponse()
            }
            localWithdrawRecordList.forEach {
                // A txStatus of 1 maps to local status 3; any other value, including a missing
                // one, maps to 4.
                it.status = if (updateStatusEntity.txStatus == 1) {
                    3
                } else {
                    4
                }
                it.confirmTime = updateStatusEntity.txTime
                it.actualFee = updateStatusEntity.actualFee
                it.blockNumber = updateStatusEntity.blockNumber
            }

            // All rows of the hash are written in one batch after the loop, so confirmTime,
            // actualFee and blockNumber are stored together with the new status.
            hotTransactionDao.updateTransactionBatch(*localWithdrawRecordList.toTypedArray())
            // Only the first row decides whether acceleration state is cleaned up; for
            // bitcoin-family currencies the accelerator's in-memory entry for that recordId is
            // dropped once the chain outcome is known.
            if (localWithdrawRecordList[0].accelerate == true) {
                if (GoCoinHelper.isBitcoin(localWithdrawRecordList[0].currency!!)) {
                    bitcoinAccelerator.deleteMapData(localWithdrawRecordList[0].recordId)
                }
            }

            log(TAG, "sync_txstatus-修改本地状态")

            return params.toSuccessResponse()

        }
    }

    /**
     * 加速交易
     */
    override fun accelerateRecord(requestObj: RequestObj<AccelerateMessage>): ResponseObj {
        // Creates a replacement transaction for a business id with a higher fee. Bitcoin-family
        // currencies are delegated to BitcoinAccelerator; Ethereum-family and SOL are handled here
        // by cloning the latest row.
        if (requestObj.data?.businessId == null) {

            log(TAG, "tx_accelerator-服务器参数不完整")
            return requestObj.toErrorResponse("1003")
        }

        // Only the newest row of the business is used as the template, so earlier replacements do
        // not produce duplicates.
        val localWithdrawRecord = hotTransactionDao.getLatestTransactionByBId(requestObj.data!!.businessId!!)
            ?: run {

                log(TAG, "tx_accelerator-本地不存在的交易Id")
                return requestObj.toErrorResponse("2003")
            }
        if (GoCoinHelper.isBitcoin(localWithdrawRecord.currency!!)) {
            val currencyChain = mutableListOf("BTC", "DOGE", "LTC", "DASH")
            return if (currencyChain.contains(localWithdrawRecord.currency)) {
                // runBlocking ties up the calling thread until the bitcoin accelerator has
                // finished its suspend work, so the response already reflects the outcome.
                runBlocking {
                    bitcoinAccelerator.accelerateBitcoinTransaction(
                        localWithdrawRecord,
                        requestObj,
                        hotTransactionDao
                    )
                }
            } else {
                requestObj.toErrorResponse("2014", "该币种不支持加速")
            }
        }
        // Every currency that reaches this point and is neither Ethereum-family nor has SOL as its
        // main currency is rejected with "2014".
        if (!GoCoinHelper.isEthereum(localWithdrawRecord.currency!!) &&
            GoCoinHelper.mapMainCurrency(localWithdrawRecord.currency!!) != "SOL"
        ) {
            return requestObj.toErrorResponse("2014", "该币种不支持加速")
        }

        // The existing rows of the business are moved to status 4 with the accelerate flag set
        // before the replacement is inserted, so the build loop never sees both as pending.
        hotTransactionDao.updateTxStatusByBId(requestObj.data!!.businessId!!, 4, true)

        var extraData = localWithdrawRecord.trxExtData
        // For SOL only the compute unit price inside the stored extra data is replaced with the
        // requested price; the other fields, such as nonce accounts, carry over unchanged.
        if (GoCoinHelper.mapMainCurrency(localWithdrawRecord.currency!!) == "SOL") {
            val data = gson.fromJson(
                localWithdrawRecord.trxExtData,
                SolBuildTransaction.SolTrxExtraData::class.java
            )
            data.computeUnitPrice = requestObj.data!!.price
            extraData = data.toJson()
        }

        val localWithdrawRecord2 = TransactionBuildRecord()
        localWithdrawRecord2.amount = localWithdrawRecord.amount
        localWithdrawRecord2.amountStr = localWithdrawRecord.amountStr





        localWithdrawRecord2.currency = localWithdrawRecord.currency
        localWithdrawRecord2.businessId = localWithdrawRecord.businessId
        localWithdrawRecord2.recordId = localWithdrawRecord.recordId
        localWithdrawRecord2.targetAddress = localWithdrawRecord.targetAddress
        localWithdrawRecord2.flag = localWithdrawRecord.flag
        localWithdrawRecord2.accelerate = true
        localWithdrawRecord2.accuracy = localWithdrawRecord.accuracy
        localWithdrawRecord2.currencyName = localWithdrawRecord.currencyName
        // A txFee that cannot be parsed yields a numeric fee of 0.0, while feeStr still keeps the
        // raw text sent by the server.
        localWithdrawRecord2.fee = requestObj.data!!.txFee.toDoubleOrNull() ?: 0.0
        localWithdrawRecord2.feeStr = requestObj.data!!.txFee
        // extraData is copied unchanged; getNonce returns it as the nonce for any accelerated row,
        // so an Ethereum replacement reuses the nonce of the transaction it replaces.
        localWithdrawRecord2.extraData = localWithdrawRecord.extraData
        localWithdrawRecord2.sourceAddress = localWithdrawRecord.sourceAddress
        // Status 0 puts the replacement into the waiting-build set, and accelerate = true makes
        // sendTransaction broadcast it with type "replace".
        localWithdrawRecord2.status = 0
        localWithdrawRecord2.trxExtData = extraData
        localWithdrawRecord2.createTime = serverTime()
        hotTransactionDao.createNewTransactionBatch(localWithdrawRecord2)

        log(TAG, "tx_accelerator-加速成功")

        return requestObj.toSuccessResponse()

    }

    /**
     * Pass-through to the DAO; the overloads differ only in the flag filter or in the all-chain
     * query, where the address may be null.
     */
    override fun getUncheckedTransaction(currency: String, address: String): List<Transaction> {
        return hotTransactionDao.getUncheckedTransactions(currency, address)
    }

    override fun getUncheckedTransaction(currency: String, address: String, flag:String): List<Transaction> {
        return hotTransactionDao.getUncheckedTransactions(currency, address,flag)
    }

    override fun getUncheckedTransactionAllChain(currency: String, address: String?): List<Transaction> {
        return hotTransactionDao.getUncheckedTransactionsAllChain(currency, address)
    }

    /**
     * The target address's unspent cache is cleared on every call, but the row is persisted only
     * when its status is 2 or 5. A staking transaction in either state is promoted straight to 3,
     * because no later status sync is relied on to complete it.
     */
    override fun updateWaitingConfirm(transaction: Transaction) {
        walletApplication.unspentService.clearUnspend(transaction.targetAddress)
        if (transaction.status == 2 || transaction.status == 5) {
            if (transaction.isStakingTransaction()){
                transaction.status = 3
            }
            hotTransactionDao.updateTransactionBatch(transaction as TransactionBuildRecord)
        }
    }

    /**
     * Picks the nonce for the next Ethereum-style transaction of the source address. An
     * accelerated row reuses its stored nonce, and a fixed nonce from NonceFixTaskService wins
     * next. Otherwise the server nonce is advanced past local rows in status 1 or 2 that already
     * hold it.
     */
    override suspend fun getNonce(currency: String, transaction: Transaction): Long? {
        if (transaction.accelerate == true){
            // For accelerated rows extraData holds the nonce of the replaced transaction, copied
            // in accelerateRecord; a non-numeric value throws here.
            return transaction.extraData!!.toString().toLong()
        }

        val fixedNonce = nonceFixTaskService.getFixedNonce(
            transaction.sourceAddress!!, GoCoinHelper.mapMainCurrency(transaction.currency!!))
        if (fixedNonce?.nonce != null) {
            linfo(TAG, "${transaction.currency} ${transaction.recordId} 获取修复nonce: ${fixedNonce.nonce}")
            return fixedNonce.nonce!!
        }
        // A failed RPC call or a response without a nonce yields null, which leaves the caller
        // without a nonce for this round.
        val serverNonce = try {
            val nonceResult = ApiService.rpc.getNonce(Params(ParamsGetNonce(
                transaction.sourceAddress!!, transaction.currency!!)))
            nonceResult.data?.nonce ?: return null
        } catch (e: Exception) {
            return null
        }

        // Pending rows are searched across every token of the currency, since tokens share the
        // main chain's nonce sequence for the same address.
        val currencyTokens = GoCoinHelper.getTokenCoin(currency)
            ?: throw Exception("获取token list失败")
        val transactionsByStatus =
            hotTransactionDao.getTransactionsByStatus(
                transaction.sourceAddress!!, currencyTokens, listOf(1, 2))


        // Despite its name this is a sorted list of the local nonces at or above the server nonce,
        // not a single value.
        val largestSqlNonce = transactionsByStatus
            .mapNotNull { it.extraData?.toLongOrNull() }
            .sorted()
            .filter { it >= serverNonce }

        // 从服务器nonce开始，跳过本地已连续占用的nonce
        var targetNonce = serverNonce
        // The first gap ends the search. Example: server nonce 5 and local nonces 3, 5, 6, 8 give
        // the list 5, 6, 8; the target moves 5 to 6 to 7, stops at 8, and 7 is returned.
        for (nonce in largestSqlNonce) {
            if (targetNonce == nonce) {
                ++targetNonce
            } else {
                break
            }
        }

        linfo(TAG, "${transaction.recordId} getNonce: largestSqlNonce=${largestSqlNonce.lastOrNull()}, serverNonce=$serverNonce, targetNonce=$targetNonce")

        return targetNonce
    }

    /**
     * Turns a server batch of withdraw records into status-0 build rows, resolving each source
     * address from the address index. A repeated delivery is answered with success only when it
     * matches what is already stored.
     */
    fun newRecordReceived(params: RequestObj<List<WithdrawRecord>>): ResponseObj {
        val withdrawRecordList = params.data!!
        val recordList: MutableList<TransactionBuildRecord> = mutableListOf()
        for (withdrawRecord in withdrawRecordList) {
            val sourceAddress = getSourceAddress(withdrawRecord)

            val record = TransactionBuildRecord()
            record.amount = withdrawRecord.amount.toDouble()
            record.amountStr = withdrawRecord.amount
            record.currency = withdrawRecord.currency
            record.businessId = withdrawRecord.businessId
            record.targetAddress = withdrawRecord.address
            record.flag = withdrawRecord.flag
            record.status = 0
            record.sourceAddress = sourceAddress
            record.createTime = serverTime()
            record.currencyName = withdrawRecord.currencyName
            record.accuracy = withdrawRecord.decimals
            record.recordId = withdrawRecord.recordId
            record.memo = withdrawRecord.memo
            record.dortaraId = withdrawRecord.dortaraId
            // For Ethereum-family currencies a non-empty extraParam is stored as the BigDecimal
            // value of EthTrxExtraData in trxExtData.
            if (!withdrawRecord.extraParam.isNullOrEmpty() && GoCoinHelper.isEthereum(withdrawRecord.currency)) {
                val data = EthTrxExtraData(BigDecimal(withdrawRecord.extraParam))
                record.trxExtData = data.toJson()
            }

            recordList.add(record)
        }
        // Duplicate detection looks only at the first record's recordId, so the batch is treated
        // as one unit.
        val transactionByRecordId = hotTransactionDao.getTransactionsByRecordId(withdrawRecordList[0].recordId)
        if (transactionByRecordId.isEmpty()) {
            try {
                hotTransactionDao.createNewTransactionBatch(*recordList.toTypedArray())
                log(TAG, "withdraw_records-构建记录创建成功")

            } catch (e: Exception) {
                log(TAG, "withdraw_records-构建记录创建失败")

                lerror(TAG, e.stackTraceToString())
                return params.toErrorResponse("0001")
            }
            try {
                return params.toSuccessResponse()
            } catch (e: Exception) {
                lerror(TAG, e.stackTraceToString())
                log(TAG, "withdraw_records-提币记录创建失败")

                return params.toErrorResponse("0001")
            }
        } else {
            val localWithdrawRecord = transactionByRecordId[0]
            val serverRecord = withdrawRecordList[0]
            // The stored row counts as the same request when currency, address and flag are equal
            // and the amount matches either as a double or as its string. Example: stored
            // amountStr "1.50" and incoming "1.5" are equal numerically, so success is returned
            // instead of "2007".
            if ((localWithdrawRecord.currency == serverRecord.currency &&
                        (BigDecimal.valueOf(localWithdrawRecord.amount).equalsNum(BigDecimal(serverRecord.amount)) ||
                                BigDecimal(localWithdrawRecord.amountStr).equalsNum(BigDecimal(serverRecord.amount))) &&
                        localWithdrawRecord.targetAddress == serverRecord.address && localWithdrawRecord.flag == serverRecord.flag)
            ) {
                return params.toSuccessResponse()
            }
            return params.toErrorResponse("2007")
        }
    }

    /**
     * Resolves the sending address for a withdraw record from the address row at targetAddrIndex,
     * which defaults to 0. A missing row is derived through GoCoinHelper and inserted first. EOS
     * returns an account name instead of an address.
     */
    private fun getSourceAddress(withdrawRecord: WithdrawRecord): String? {
        val index = withdrawRecord.targetAddrIndex ?: 0L
        val addressDao = DaoManager.createDao(
            dataConnectionSource, Address::class.java
        )
        var address = addressDao.queryBuilder().where().eq(Address::addressIndex.colName, index)
            .and().eq(Address::currency.colName, withdrawRecord.currency).queryForFirst()
        // One address is derived for exactly the requested index and persisted, so later calls for
        // the same index find it in the database.
        if (address == null) {
            val addressList = GoCoinHelper.createAddress(
                withdrawRecord.currency,
                1,
                index,
                index
            ).map {
                Address().apply {
                    this.address = it.address
                    this.path = it.path
                    this.addressIndex = it.index
                    this.type = 1
                    this.currency = withdrawRecord.currency
                    this.createTime = System.currentTimeMillis()
                }
            }
            address = addressList[0]
            addressDao.create(addressList)
        }
        // An EOS address without an account falls back to the account of the first EOS entry in
        // the fee address list, which may be null.
        if (withdrawRecord.currency == "EOS" && address.account.isNullOrEmpty()) {
            walletApplication.addressService.eosAccount
            val feeAddressList = walletApplication.addressService.feeAddressList
            return feeAddressList.firstOrNull { it.currency == "EOS" }?.account

        }
        return if (withdrawRecord.currency == "EOS") {
            address.account
        } else {
            address.address
        }
    }

    fun getTransactionHistory(
        address: String, flag: String? = null, pageIndex: Int = 0,
        pageSize: Int? = null, afterTime: Int = 0, vararg status: Int
    ): List<TransactionBuildRecord> {
        return hotTransactionDao.getTransactionHistory(address, flag, pageIndex, pageSize, afterTime, *status)
    }


    /**
     * Before a row reaches status 1 is persisted, its nonce is reported to NonceFixTaskService as
     * used. For Ethereum-family the nonce is extraData itself; for XRP it is the sequence inside
     * the XrpLedgerResult JSON held in extraData.
     */
    override fun update(transaction: Transaction) {
        if (transaction.status == 1 && GoCoinHelper.isEthereum(transaction.currency!!)) {
            nonceFixTaskService.setUsed(transaction.extraData!!.toLong(), transaction.currency!!, transaction.sourceAddress!!)
        }
        if (transaction.status == 1 && transaction.currency == "XRP") {
            val ledgerResult = Gson().fromJson(transaction.extraData, XrpLedgerResult::class.java)
            nonceFixTaskService.setUsed(ledgerResult.sequence,
                transaction.currency!!, transaction.sourceAddress!!)
        }
        // The cast requires every Transaction handled by this service to be a
        // TransactionBuildRecord; any other subtype throws ClassCastException.
        hotTransactionDao.updateTransactionBatch(transaction as TransactionBuildRecord)
    }

    override fun update(transactions: List<Transaction>) {
        hotTransactionDao.updateTransactionBatch(*transactions.toTypedArray())
    }

    override fun getPrepareToBroadcastData(currency: List<String>): List<Transaction> {
        return hotTransactionDao.getWaitingBroadcastTransactions(currency)
    }

    /**
     * Sends the queued error codes to the business API in the background, so the caller's build
     * loop never waits on that network call.
     */
    private fun submitUnsendRecords() {
        CoroutineScope(CoroutineUtils.DISPATCHER_OTHER_IO).launch {

            // The queue is copied and cleared in one locked step; entries added afterwards go to
            // the next flush and are not sent twice.
            val currentCodes = synchronized(this@RecordService) {
                val codes = errorList.toMutableList()
                errorList.clear()
                codes
            }

            val records = currentCodes.map {
                // errorLog holds a numeric code string set by updateErrorLog; a non-numeric value
                // would throw inside the coroutine and drop this flush.
                val errorCode = it.errorLog!!.toInt()
                // An accelerated row whose recordId is longer than 16 characters is treated as a
                // batch, and the error is reported under its first child's recordId.
                val recordId = if (it.accelerate && it.recordId.length > 16){
                    bitcoinAccelerator.splitBatchAccTransaction(it,hotTransactionDao).first().recordId
                } else {
                    it.recordId
                }
                UnsendRecordLog(
                    withdrawId = recordId,
                    unsentCode = errorCode,
                    unsentMsg = BuildStatus.ERROR_LOG_MSG_MAP[it.errorLog] ?: errorCode.toString()
                )
            }

            if (records.isNotEmpty()) {
                RepoUtil.businessApi.submitUnsendRecord(
                    Params(
                        UnsendRecordParam(WalletApplication.INSTANCE.deviceId!!, records)
                    )
                )
            }
        }
    }

    override fun getCurrencyAddressInfo(addressStrList: MutableList<String>): List<AddressWithFlag> {
        return emptyList()
    }

    /**
     * Returns status-0 rows for the currency and, as a side effect, flushes the error queue. For
     * TRX nothing is returned while the fee mode cannot be fetched, so no TRX transaction is built
     * without a known fee mode.
     */
    override suspend fun getUnbuildTransactions(currency: String): List<Transaction> {
        // Locking on the application object serialises the flush trigger with
        // getUnFinishedCurrencies; the network work itself still runs in the launched coroutine.
        synchronized(walletApplication) {
            submitUnsendRecords()
        }

        if (GoCoinHelper.mapMainCurrency(currency) == "TRX") {
            val trxFeeMode = FeeService.getTrxFeeMode(walletApplication.deviceId!!)

            linfo(TAG, "TRX_RES_POOL----trxFeeMode:$trxFeeMode")

            if (trxFeeMode==null) {
                return mutableListOf()
            }
        }

        val unbuildTransactions = hotTransactionDao.getWaitingBuildTransactions(currency)
        // Accelerated rows are counted only for the log line; they are returned together with the
        // normal rows.
        val accTxs = unbuildTransactions.filter { it.accelerate == true }
        if (unbuildTransactions.isNotEmpty()) {
            linfo(TAG, "${currency} ${unbuildTransactions.size} 条待构建数据,其中${accTxs.size}条加速数据")
        }
        return unbuildTransactions
    }

    /**
     * Same flush as getUnbuildTransactions, so the error queue also drains during polls that only
     * ask which currencies are unfinished.
     */
    override fun getUnFinishedCurrencies(): List<String> {
        synchronized(walletApplication) {
            submitUnsendRecords()
        }

        return hotTransactionDao.getUnFinishedCurrencies()
    }


    fun getTransactionByRecordIds(delegateRecordId: List<String>): List<TransactionBuildRecord> {
        return hotTransactionDao.getTransactionsByRecordIds(delegateRecordId)

    }

    fun getWaitingBuildTransactionByRecordIds(delegateRecordId: List<String>): List<TransactionBuildRecord> {
        return hotTransactionDao.getWaitingBuildTransactionByRecordIds(delegateRecordId)

    }

    /**
     * A staking row that failed broadcast (error "8") while still in status 1 is closed as status
     * 4 instead of being retried.
     */
    private fun stakeOrDelegateFailed(transaction: Transaction) {
        if (transaction.status == 1 && transaction.isStakingTransaction() && transaction.errorLog == "8") {
            transaction.status = 4
            hotTransactionDao.updateTransactionBatch(transaction as TransactionBuildRecord)
        }
    }

    /**
     * Records a build or broadcast error code for each transaction and, for recoverable codes,
     * resets rows to status 0 for another build. Rows already cancelled (status 5) are left
     * untouched. Any exception, including a transaction with no stored row, stops the remaining
     * work and is only printed.
     */
    override fun updateErrorLog(log: String, vararg  transactions: Transaction) {
        if (transactions.isEmpty()) return
        val cancelled = mutableListOf<Transaction>()
        try {
            transactions.forEach { transaction ->
                val repoTxs = hotTransactionDao.getTransactionsByRecordId(transaction.recordId)
                // The stored row, not the in-memory copy, decides cancellation, because
                // cancelOrder may have changed it from another thread.
                if (repoTxs[0].status == 5) {
                    linfo(TAG, "updateErrorLog ${transaction.recordId} 交易已取消")
                    cancelled.add(transaction)
                    return@forEach
                }

                // A code is queued for the server only when it differs from the stored one, so a
                // row failing repeatedly with the same code is reported once.
                if (repoTxs[0].errorLog != log) {
                    synchronized(this) {
                        transaction.errorLog = log
                        errorList.add(transaction)
                    }

                }

                linfo(TAG,"tx ${(transaction as TransactionBuildRecord).businessId} 错误日志:${BuildStatus.ERROR_LOG_MSG_MAP[log]}")

                when (log) {
                    "30" -> {
                        transaction.status = 0
                        walletApplication.unspentService.clearUnspend(transaction.sourceAddress!!)
                        if (transaction.accelerate == true) {
                            transaction.status = 5
                        }
                    }
                    "24", "45", "46", "47" -> {
                        if (!transaction.accelerate) {
                            transaction.extraData = null
                            transaction.feeStr = null
                            transaction.fee = 0.0
                            transaction.trxExtData = null
                        }

                        FeeService.clearFeeCache(transaction.currency!!)
                        transaction.status = 0

                        linfo(TAG,"${transaction.currency} ${transaction.recordId} accelerate=${transaction.accelerate} 重新构建交易")
                    }
                }
                // Any extra fee registered for the flag is dropped on every error, whatever the
                // code.
                FeeService.removeExtraFee(transaction.flag!!)
            }

            // Staking rows are not written by the batch below; stakeOrDelegateFailed alone decides
            // whether they change.
            val stakeTxs = transactions.filter { it.isStakingTransaction() }
            if (stakeTxs.isNotEmpty()) {
                stakeTxs.forEach { stakeOrDelegateFailed(it) }
            }
            hotTransactionDao.updateTransactionBatch(*transactions.filter { !it.isStakingTransaction() && it !in cancelled }
                .toTypedArray())
            // Code "24" also resets bitcoin-family unspent state through resetBitconData.
            if (log == "24"){
                resetBitconData(transactions.toList())
            }
            // Accelerated bitcoin-family rows are deleted after any error, and both their source
            // and target unspent caches are cleared, so a new acceleration must start from
            // scratch.
            transactions.forEach {
                if (it.accelerate == true && GoCoinHelper.isBitcoin(it.currency!!)) {
                    walletApplication.unspentService.clearUnspend(it.sourceAddress!!)
                    walletApplication.unspentService.clearUnspend(it.targetAddress!!)
                    hotTransactionDao.deleteTx(it as TransactionBuildRecord)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Acts only when the first transaction is bitcoin-family and assumes the whole list shares
     * that currency. Accelerated rows are deleted; for the others the RAM unspent cache is cleared
     * and clearAndMarkUnspend runs synchronously for each one.
     */
    fun resetBitconData(toList:List<Transaction>){
        if (toList.isNotEmpty() && GoCoinHelper.isBitcoin(toList[0].currency!!)) {
            val unspendData =
                DaoManager.createDao(
                    walletApplication.hotDataConnectionSource,
                    Unspend::class.java
                )
            for (transaction in toList) {
                if (transaction.accelerate == true) {
                    walletApplication.unspentService.clearUnspend(transaction.sourceAddress!!)
                    walletApplication.unspentService.clearUnspend(transaction.targetAddress!!)
                    hotTransactionDao.deleteTx(transaction as TransactionBuildRecord)
                } else {
                    walletApplication.unspentService.clearUnspendFromRam(transaction.sourceAddress)
                    runBlocking {
                        clearAndMarkUnspend(transaction, unspendData, this@RecordService)
                    }
                }

            }
        }
    }


    /**
     * Re-issues a record as a fresh resend. It is refused while any row of the recordId is still 0
     * or 1; otherwise all rows move to 4 and a new status-0 row is cloned from the first.
     */
    fun rebuildRecord(rebuildRecordMessage: RequestObj<RebuildRecordMessage>): ResponseObj {
        val repoTransactions =
            hotTransactionDao.getTransactionsByRecordId(rebuildRecordMessage.data!!.recordId)
        repoTransactions.forEach {
            if (it.status == 0 || it.status == 1) {

                return rebuildRecordMessage.toErrorResponse("4002", "下发订单尚未完成")
            }
        }
        repoTransactions.forEach {
            it.status = 4
        }
        hotTransactionDao.updateTransactionBatch(*repoTransactions.toTypedArray())
        val newFee = repoTransactions[0]
        // Fee, nonce and accelerate fields are not copied, so the rebuilt row gets new fee data,
        // and isResend = true makes sendTransaction send it with type "resend".
        val localWithdrawRecord = TransactionBuildRecord()

        localWithdrawRecord.amount = newFee.amount
        localWithdrawRecord.amountStr = newFee.amountStr

        localWithdrawRecord.currency = newFee.currency


        localWithdrawRecord.businessId = newFee.businessId
        localWithdrawRecord.recordId = newFee.recordId
        localWithdrawRecord.targetAddress = newFee.targetAddress
        localWithdrawRecord.flag = newFee.flag
        localWithdrawRecord.accuracy = newFee.accuracy
        localWithdrawRecord.currencyName = newFee.currencyName
        localWithdrawRecord.sourceAddress = newFee.sourceAddress
        localWithdrawRecord.trxExtData = newFee.trxExtData
        localWithdrawRecord.memo = newFee.memo

        localWithdrawRecord.status = 0
        localWithdrawRecord.isResend = true
        localWithdrawRecord.createTime = serverTime()


        hotTransactionDao.createNewTransactionBatch(localWithdrawRecord)

        return rebuildRecordMessage.toSuccessResponse()
    }

    /**
     * Server-facing cancel: after the local cancel it drops the resource-delegation cache entries
     * for the recordId under both keys 0 and 1.
     */
    fun cancelOrder(recordIdParams: RequestObj<CancelOrderMessage>): ResponseObj {
        val recordId = recordIdParams.data!!.recordId
        cancelOrder(recordId)

        resourceDelegateService.removeCachedTxRecordId(recordId, 0)
        resourceDelegateService.removeCachedTxRecordId(recordId, 1)

        return recordIdParams.toSuccessResponse()
    }

    /**
     * Cancels every row of the recordId still in status 0 or 1 and returns a result code: "2003"
     * when no row exists, "2006" when none is cancellable, "0001" on an exception, otherwise
     * "0000". Bitcoin-family records also have their reserved unspents handled.
     */
    override fun cancelOrder(recordId: String): String {
        try {
            val repoTransactions = hotTransactionDao.getTransactionsByRecordId(recordId)
            if (repoTransactions.isEmpty()) {

                log(TAG, "cancelOrder-本地不存在的交易Id")
                return "2003"
            }
            // 寻找一个可取消的交易
            val repoTransaction = repoTransactions.firstOrNull { it.status <= 1 }
            if (repoTransaction == null) {

                log(TAG, "cancelOrder-该recordId所有交易不可取消")
                return "2006"
            }
            // 取消所有状态为 0/1(待构建/待广播)的交易
            updateCancelAllRecords(repoTransactions.toMutableList())
            linfo(TAG, "cancelOrder recordId=$recordId businessId=${repoTransaction.businessId} ")
            // TRX needs no further cleanup once its rows are marked cancelled.
            if (GoCoinHelper.mapMainCurrency(repoTransaction.currency!!) == "TRX"){
                return "0000"
            }

            if (GoCoinHelper.isBitcoin(repoTransaction.currency!!)) {
                val unspendData =
                    DaoManager.createDao(walletApplication.hotDataConnectionSource, Unspend::class.java)
                // cancelOrderUnspends runs before the JSON-based update below, and runBlocking
                // keeps both steps in order on this thread.
                runBlocking {
                    cancelOrderUnspends(repoTransaction, unspendData)
                }
                // For bitcoin-family rows extraData holds the JSON list of unspents the
                // transaction used; each is matched by hash and outputNo and has its status column
                // set to 1.
                val json = repoTransaction.extraData
                if (!json.isNullOrEmpty()) {
                    val type = object : TypeToken<List<Unspend>>() {}.type
                    val unspendList: List<Unspend>? = Gson().fromJson(json, type)
                    val data =
                        unspendData.updateBuilder()
                    for (unspend in unspendList!!) {
                        data.where().eq(ReflectUtils.getColumnName(Unspend::class.java, Unspend::hash), unspend.hash)
                            .and()
                            .eq(ReflectUtils.getColumnName(Unspend::class.java, Unspend::outputNo), unspend.outputNo)
                        data.updateColumnValue(
                            ReflectUtils.getColumnName(Unspend::class.java, Unspend::status),
                            1
                        )
                        data.update()
                    }
                    return "0000"
                }
            }
            return "0000"
        } catch (e:Exception){
            lerror(TAG, e.stackTraceToString())
            return "0001"
        }
    }

    /**
     * Marks the status 0 and 1 rows as 5 and writes them in one batch; an empty selection writes
     * nothing.
     */
    private fun updateCancelAllRecords(transactionBuildRecords: MutableList<TransactionBuildRecord>) {
        val needCancel = transactionBuildRecords.filter { it.status == 1 || it.status == 0 }
        if (needCancel.isNotEmpty()) {
            needCancel.forEach {
                it.status = 5
            }
            hotTransactionDao.updateTransactionBatch(*needCancel.toTypedArray())
        }
    }

    /**
     * The argument is ignored; every incomplete EOS stake row is returned.
     */
    override fun getUncompleteEosStakeTransaction(transaction: Transaction): List<Transaction> {
        return hotTransactionDao.getUncompleteEosStakeTransaction()
    }


    /**
     * Creates up to two status-0 EOS resource rows for the recordId: one for CPU plus NET and one
     * for RAM, each holding the full resource JSON. Without a stored EOS address that has an
     * account, the method returns early and no row, not even a later one, is created.
     */
    override fun generateEosStakeTransaction(trxRecordId: String, eosResource: EosResource, isOut: Boolean) {

        // 创建cpu,net记录
        if ((eosResource.cpu != null && eosResource.cpu != 0.0) || (eosResource.net != null && eosResource.net != 0.0)) {
            val eosResourceRecord = TransactionBuildRecord()
            // Null parts count as 0; example: cpu 1.5 and net 0.5 give amount 2.0, and net null
            // with cpu 1.5 gives 1.5.
            eosResourceRecord.amount =
                eosResource.net?.toDouble()?.plus(eosResource.cpu ?: 0.0) ?: eosResource.cpu ?: 0.0
            eosResourceRecord.amountStr = eosResourceRecord.amount.toBigDecimal().toPlainString()
            val eosAddress = DaoManager.createDao(dataConnectionSource, Address::class.java)
                .queryForEq(ReflectUtils.getColumnName(Address::class.java, Address::currency), "EOS")
            if (eosAddress.isEmpty()) { return }
            if (eosAddress[0].account.isNullOrEmpty()) return
            eosResourceRecord.sourceAddress = eosAddress[0].account
            eosResourceRecord.targetAddress = eosAddress[0].account!!
            eosResourceRecord.trxExtData = eosResource.toJson()
            // Types 10 and 11 are the outgoing CPU/NET and RAM rows; sendTransaction maps them to
            // "stake" and "buy". Types 12 and 13 are sent with a null type.
            eosResourceRecord.type = if (isOut) { 10 } else { 12 }
            eosResourceRecord.accuracy = 4
            eosResourceRecord.flag = "EOS"
            eosResourceRecord.currency = "EOS"
            eosResourceRecord.currencyName = "EOS"
            eosResourceRecord.status = 0
            eosResourceRecord.recordId = trxRecordId
            hotTransactionDao.createNewTransactionBatch(eosResourceRecord)
        }
        if (eosResource.ram != null && eosResource.ram != 0.0) {
            val eosResourceRecord = TransactionBuildRecord()
            eosResourceRecord.amount = eosResource.ram!!
            eosResourceRecord.amountStr = eosResourceRecord.amount.toBigDecimal().toPlainString()
            val eosAddress = DaoManager.createDao(dataConnectionSource, Address::class.java)
                .queryForEq(ReflectUtils.getColumnName(Address::class.java, Address::currency), "EOS")
            if (eosAddress.isEmpty()) return
            if (eosAddress[0].account.isNullOrEmpty()) return
            eosResourceRecord.trxExtData = eosResource.toJson()
            eosResourceRecord.sourceAddress = eosAddress[0].account
            eosResourceRecord.targetAddress = eosAddress[0].account!!
            eosResourceRecord.type =
                if (isOut) {
                    11
                } else {
                    13
                }
            eosResourceRecord.accuracy = 4
            eosResourceRecord.flag = "EOS"
            eosResourceRecord.currency = "EOS"
            eosResourceRecord.currencyName = "EOS"
            eosResourceRecord.status = 0
            eosResourceRecord.recordId = trxRecordId
            hotTransactionDao.createNewTransactionBatch(eosResourceRecord)
        }

    }


    /**
     * Creates a status-0 TRX staking row for a local address, with source and target both set to
     * that address. Null is returned when the address is unknown or differs in any character, or
     * when the resource type has no mapping.
     */
    override fun generateTrxStakeTransaction(
        recordId: String,
        address: String,
        amount: String,
        resourceType: Int
    ): Transaction? {
        val trxAddress =
            AddressDao(walletApplication, walletApplication.hotDataConnectionSource).getAddressDetail(
                address
            )
        if (trxAddress == null || trxAddress.address != address) {

            linfo(TAG, "TRX address=$address does not exist or does not match local address")
            return null
        }

        // resourceType 0 to 6 maps to transaction types 15 to 21; sendTx cancels the whole order
        // when a broadcast of type 17 to 20 fails.
        val type = when (resourceType) {
            0 -> 15
            1 -> 16
            2 -> 17
            3 -> 18
            4 -> 19
            5 -> 20
            6 -> 21
            else -> {

                linfo(TAG, "TRX stake resourceType=$resourceType does not exist")
                return null
            }
        }


        val trxTransaction = TransactionBuildRecord()
        trxTransaction.amount = amount.toDoubleOrNull() ?: 0.0
        trxTransaction.amountStr = amount
        trxTransaction.sourceAddress = trxAddress.address
        trxTransaction.targetAddress = trxAddress.address
        trxTransaction.type = type
        trxTransaction.accuracy =
            CurrencyUtils.getCurrencyDecimal("TRX", walletApplication.deviceId!!)
        trxTransaction.flag = "TRX"
        trxTransaction.currency = "TRX"
        trxTransaction.currencyName = "TRX"
        trxTransaction.status = 0
        trxTransaction.recordId = recordId
        hotTransactionDao.createNewTransactionBatch(trxTransaction)
        return trxTransaction
    }

    /**
     * Broadcasts one built transaction and applies the outcome to its stored state. It returns
     * true only when the host reports success; every failure goes through cancelOrder or
     * updateErrorLog and returns false.
     */
    override suspend fun sendTx(transaction: Transaction): Boolean {
        // An exception while sending becomes a null result, so it follows the failure path with
        // code text "null" and ends as error "8".
        val hostResult = try {
            sendTransaction(transaction)
        } catch (e: Exception) {
            lwarn(TAG, e.stackTraceToString())
            null
        }
        log(TAG, "${transaction.recordId} 广播结果${hostResult?.code}-${hostResult?.msg}--${(hostResult?.data as? TranscationResult)?.txHash}")

        if (hostResult?.success == true) {
            // 广播成功，更新状态为等待确认状态
            transaction.hash = (hostResult.data as TranscationResult).txHash
            // Success moves the row to status 2 with the returned hash and a cleared error log,
            // and updateWaitingConfirm persists it.
            transaction.broadcastTime = serverTime()
            transaction.errorLog = ""
            transaction.status = 2
            updateWaitingConfirm(transaction)
            if (GoCoinHelper.mapMainCurrency(transaction.currency!!) == "TRX"){

                resourceDelegateService.removeCachedTxRecordId(transaction.recordId!!, 0)
                resourceDelegateService.removeCachedTxRecordId(transaction.recordId!!, 1)
            }
            if (GoCoinHelper.isBitcoin(transaction.currency!!) && transaction.accelerate == true)
            {
                handleBitcoinAccResult(transaction)
            }
            return true
        } else {
            // Failed TRX resource operations of types 17 to 20 are cancelled outright instead of
            // being retried with an error code.
            if (listOf(17, 18, 19, 20).contains(transaction.type)
            ){
                cancelOrder(transaction.recordId!!)
                return false
            } else {
                // Host codes map to error logs: 3081 to 30, 3058 to 24, and 3123 to 3125 to 45 to
                // 47, which updateErrorLog turns into rebuilds. 3032 cancels the order, and
                // anything else becomes 8.
                when (hostResult?.code.toString()) {
                    "3032" -> {
                        transaction.errorLog = "23"
                        cancelOrder(transaction.recordId!!)
                    }
                    "3081" -> {
                        updateErrorLog("30", transaction)
                    }
                    "3058" -> {
                        updateErrorLog("24", transaction)
                    }
                    "3123" -> {
                        updateErrorLog("45", transaction)
                    }
                    "3124" -> {
                        updateErrorLog("46", transaction)
                    }
                    "3125" -> {
                        updateErrorLog("47", transaction)
                    }
                    else -> {
                        updateErrorLog("8", transaction) //广播失败
                    }

                }
            }

        }
        return false
    }

    /**
     * After a successful accelerated bitcoin broadcast, the batch row is replaced by per-record
     * child rows that share its hash, fee and raw transaction at status 2. The source unspent
     * cache is then cleared.
     */
    private fun handleBitcoinAccResult(transaction: Transaction) {
        val txs = bitcoinAccelerator.splitBatchAccTransaction(transaction, hotTransactionDao)
        txs.forEach {
            it.hash = transaction.hash
            it.fee = transaction.fee
            it.status = 2
            it.accelerate = true
            it.extraData = transaction.extraData
            it.broadcastTime = serverTime()
            it.createTime = transaction.createTime
            it.hexStr = transaction.hexStr
        }
        hotTransactionDao.createNewTransactionBatch(*txs.toTypedArray())
        hotTransactionDao.deleteTx(transaction as TransactionBuildRecord)
        walletApplication.unspentService.clearUnspend(transaction.sourceAddress!!)
    }


    /**
     * 获取交易用的nonce
     */
    override fun getXrpLastSequence(sourceAddress: String): Long {
        val fixedNonce =
            nonceFixTaskService.getFixedNonce(sourceAddress, "XRP")
        if (fixedNonce != null && fixedNonce.nonce != null) {
            linfo(TAG, "XRP $sourceAddress 获取修复nonce: ${fixedNonce.nonce}")
            return fixedNonce.nonce!!
        }
        return -1
    }


    /**
     * 发送交易
     */
    private suspend fun sendTransaction(localWithdrawRecord: Transaction): BaseResult<TranscationResult> {

        if (localWithdrawRecord.isStakingTransaction()){
            return sendStakingTransaction(localWithdrawRecord)
        }

        // For EOS the type string follows the resource row type; elsewhere accelerate takes
        // precedence over isResend, so a row with both set is sent as "replace".
        val type = if (localWithdrawRecord.currency == "EOS") {
            when (localWithdrawRecord.type) {
                11 -> {
                    "buy"
                }
                10 -> {
                    "stake"
                }
                else -> {
                    null
                }
            }

        } else {
            when {
                localWithdrawRecord.accelerate == true -> "replace"
                localWithdrawRecord.isResend == true -> "resend"
                else -> null
            }
        }
        // Only accelerated bitcoin-family rows send their child recordIds, as a JSON list in
        // taskIds; all other rows send null.
        val childTaskIds = localWithdrawRecord.takeIf {
            it.accelerate && GoCoinHelper.isBitcoin(it.currency!!)
        }?.let {
            bitcoinAccelerator.splitBatchAccTransaction(it, hotTransactionDao).map { acc -> acc.recordId }
        }
        val taskIds = childTaskIds?.toJson()

        // For SOL, needAddress is 1 when the stored extra data names a non-empty source nonce
        // account and 0 otherwise, including when trxExtData is null.
        val needAddress =
            if (GoCoinHelper.mapMainCurrency(localWithdrawRecord.currency!!) == "SOL"){
                gson.fromJson(localWithdrawRecord.trxExtData, SolBuildTransaction.SolTrxExtraData::class.java)
                    ?.sourceNonceAccount.takeIf { !it.isNullOrEmpty() }?.let { 1 } ?: 0
             } else{
                0
             }

        val hostResult = ApiService.rpc.sendTransaction(
            Params(
                ParamsTransaction(
                    localWithdrawRecord.recordId,
                    localWithdrawRecord.hexStr!!,
                    type,
                    localWithdrawRecord.sourceAddress!!,
                    localWithdrawRecord.feeDecimal.toPlainString(),
                    if (GoCoinHelper.isEthereum(localWithdrawRecord.currency!!)){
                        // Only Ethereum-family rows pass a nonce, read from extraData; a
                        // non-numeric value is sent as null.
                        localWithdrawRecord.extraData?.toLongOrNull()
                    } else {
                        null
                    },
                    localWithdrawRecord.recordId,
                    localWithdrawRecord.targetAddress,
                    isFeeOut(localWithdrawRecord),
                    localWithdrawRecord.amountDecimal.toPlainString(),
                    taskIds,
                    getFeeDetail(localWithdrawRecord),
                    localWithdrawRecord.currency,
                    needAddress
                )
            )
        )
        return hostResult
    }

    /**
     * Sends staking rows: EOS and TRX use different endpoints with the same parameter shape. SOL
     * creates or withdraws a nonce account, and any other currency throws, which sendTx turns into
     * error "8".
     */
    private suspend fun sendStakingTransaction(transaction: Transaction): BaseResult<TranscationResult> {

        return when(transaction.currency){
            "EOS" ->{
                ApiService.rpc.sendEosDelegateTx(
                    Params(
                        ParamsEosDelegate(
                            transaction.recordId, transaction.hexStr!!
                        )
                    )
                )
            }
            "TRX" -> {
                ApiService.rpc.trxFreezeBalance(
                    Params(
                        ParamsEosDelegate(transaction.recordId, transaction.hexStr!!)
                    )
                )
            }
            "SOL" -> {
                // Type 34 (withdraw, set up by solCreateNonceAccount) uses the target nonce
                // account stored in trxExtData; other SOL staking rows derive the account from the
                // source address and the row's createTime.
                val nonceAccountId = when(transaction.type){
                    34 ->{
                        gson.fromJson(transaction.trxExtData, SolBuildTransaction.SolTrxExtraData::class.java).targetNonceAccount
                    }
                    else -> GoCoinHelper.generateSolNonceAccount(transaction.sourceAddress!!, transaction.createTime.toString())
                }
                ApiService.rpc.createNonceAccount(
                    Params(
                        ParamsCreateNonceAccount(
                            transaction.recordId, nonceAccountId, transaction.hexStr!!,walletApplication.deviceId!!
                        )
                    )
                )
            }
            else -> {
                throw Exception("${transaction.currency} ${transaction.recordId}不支持的质押类型交易：${transaction.type}")
            }
        }
    }

    override fun resetBuildRecordData(address: String, currency: String) {
        hotTransactionDao.resetBuildRecordData(address, currency)
    }

    /**
     * This hot-side service keeps no cold transaction records, so these cold-record queries return
     * empty lists and the matching writes further down do nothing.
     */
    override fun getColdTxRecords(): List<Transaction> {
        return listOf()
    }

    override fun getColdTxRecordsByHash(vararg hash: String): List<Transaction> {
        return listOf()
    }

    override fun getColdTxRecordsByTeeId(vararg teeId: String): List<Transaction> {
        return listOf()
    }

    /**
     * Verifies signatures before broadcast. For an accelerated bitcoin-family batch every child
     * must pass, and the children's amounts must add up to the batch amount; compareTo ignores
     * scale, so 1.50 against 1.5 counts as equal.
     */
    override fun checkData(transaction: Transaction): Boolean {
        linfo(TAG, "${transaction.currency}-${transaction.recordId}开始验签")
        if (GoCoinHelper.isBitcoin(transaction.currency!!) && transaction.accelerate == true){
            val accelerate = bitcoinAccelerator.splitBatchAccTransaction(transaction, hotTransactionDao)
            val anyFail = accelerate.any {
                !Constants.checkSigns(it)
            }
            var totalAmount = 0.toBigDecimal()
            for (tx in accelerate) {
                totalAmount += tx.amountDecimal
            }
            return !anyFail && totalAmount.compareTo(transaction.amountDecimal) == 0
        }
        return Constants.checkSigns(transaction)
    }

    /**
     * True when any unbuilt row of the currency from this address has a recordId in the delegated
     * set. The lookup goes through getUnbuildTransactions, so it also triggers an error-queue
     * flush.
     */
    override suspend fun checkAddrHasDelegatedTx(address: String, currency: String): Boolean {
        val mutableList = walletApplication.recordService.getUnbuildTransactions(currency).filter {
            it.sourceAddress == address
        }.takeIf { it.isNotEmpty() } ?: return false

        val delegatedRecordId = resourceDelegateService.getDelegatedRecordId()
        val intersect =
            mutableList.map { it.recordId }.intersect(delegatedRecordId)
        return intersect.isNotEmpty()
    }

    /**
     * Keeps the transactions allowed to ignore the fee limit: rows with feeLimitOverride 1 and,
     * for TRX, rows whose recordId is delegated. In TRX fee mode 2 every transaction passes, and
     * an empty list throws at first().
     */
    override suspend fun filterIgnoreFeeLimitRecords(transactions: List<Transaction>): List<Transaction> {
        var filtered: Iterable<String> = setOf()
        if (GoCoinHelper.mapMainCurrency(transactions.first().currency!!) == "TRX") {
            val trxFeeMode = FeeService.getTrxFeeMode(walletApplication.deviceId!!) ?: throw Exception("获取TRX费用模式失败")
            if (trxFeeMode == 2) {
                return transactions
            }
            val recordIds = transactions.map { it.recordId}
            filtered = recordIds.intersect(resourceDelegateService.getDelegatedRecordId().toSet())
        }
        return transactions.filter {
            (it as TransactionBuildRecord).feeLimitOverride == 1 || filtered.contains(it.recordId)
        }
    }

    /**
     * The DAO marks the record's rows as overridden; isOverrideTxFeeLimit and
     * filterIgnoreFeeLimitRecords read that mark as feeLimitOverride == 1.
     */
    fun overrideTxFeeLimit(recordId: String) {
        hotTransactionDao.overrideTxFeeLimit(recordId)
    }

    override fun isOverrideTxFeeLimit(transaction: Transaction): Boolean {
        return (transaction as TransactionBuildRecord).feeLimitOverride == 1
    }

    override fun getTransactionsByRecordId(transaction: Transaction): MutableList<Transaction> {
        return hotTransactionDao.getTransactionsByRecordId(transaction.recordId).toMutableList<Transaction>()
    }

    override fun submitRecordErrorInfo() {

    }

    override fun deleteRecord(vararg tx: Transaction) {
        tx.forEach {
            hotTransactionDao.deleteTx(it as TransactionBuildRecord)
        }
    }

    /**
     * The DAO returns the number of deleted rows, which is logged with the currency.
     */
    override fun deleteAllRecords(currency: String) {
        val count = hotTransactionDao.deleteAllRecordsByCurrency(currency)
        linfo(TAG, "删除${count}条${currency}交易数据")
    }


    override fun deleteHotTxRecordsByTeeId(vararg teeId: String) {
    }

    override fun hasLocalCreateSplAccountTx(accountOwner: String, flag: String): Boolean {
        return hotTransactionDao.hasLocalCreateSplAccountTx(accountOwner, flag)
    }

    override fun newColdTxRecord(vararg transaction: Transaction): Int {
        return 0
    }

    /**
     * Queues a SOL nonce-account transaction from the fee address at the given index: type 1
     * creates a nonce account, type 0 withdraws from one. A recordId that already exists makes the
     * call a no-op, so repeated requests create one row.
     */
    fun solCreateNonceAccount(params: SolCreateNonceAccountParams) {
        val sqlTx = TransactionDao(walletApplication.hotDataConnectionSource).getTransactionsByRecordId(params.recordId)
        if (sqlTx.isNotEmpty()) {
            return
        }
        var solAddress = AddressDao(walletApplication, walletApplication.hotDataConnectionSource)
            .getFeeAddress("SOL", params.addressIndex)
        // A missing fee address is derived for this index but not stored, unlike in
        // getSourceAddress; it only has to match the requested address.
        if (solAddress == null) {
            solAddress = GoCoinHelper.createAddress(
                "SOL",
                1,
                params.addressIndex,
                params.addressIndex
            ).map {
                Address().apply {
                    this.address = it.address
                    this.path = it.path
                    this.addressIndex = it.index
                    this.type = 1
                    this.currency = "SOL"
                    this.createTime = System.currentTimeMillis()
                }
            }.first()
        }
        if (solAddress.address != params.address) {
            throw AddressNotFoundException()
        }

        // For creation the live balance must cover the requested amount, and an unknown balance is
        // an error rather than a pass.
        if (params.type == 1) {
            val getBalance = runBlocking {
                solCreateNonceAccountBalance(solAddress, this@RecordService)
            } ?: throw GetBalanceFailedException()
            if (getBalance.toBigDecimal() < params.amount.toBigDecimal()) {
                throw InsufficientBalanceException()
            }
        }

        // The SOL coin configuration must exist; otherwise the non-null assertion throws before
        // any row is written.
        val goCoinConfiguration =
            GoCoinHelper.coinConfigurations.firstOrNull { it.currency == "SOL" }!!
        // Type 0 needs at least one existing nonce account, and its amount comes from
        // solCreateNonceAccountAmount rather than from params.
        if (params.type == 0) {
            val transactionBuilder: DispatchSolBuildTransaction =
                goCoinConfiguration.transactionBuilder as DispatchSolBuildTransaction
            val nonceAccounts = transactionBuilder.getNonceAccounts(solAddress.address)
            if (nonceAccounts.isEmpty()) {
                throw SolNonceAccountNotFoundException()
            }
        }

        val realAmount = if (params.type == 0) {
            runBlocking {
                solCreateNonceAccountAmount(params, this@RecordService)
            } ?: throw GetBalanceFailedException()
        } else {
            params.amount
        }

        val record = TransactionBuildRecord()
        record.sourceAddress = solAddress.address
        record.targetAddress = solAddress.address
        record.amount = realAmount.toDoubleOrNull() ?: 0.0
        record.amountStr = realAmount
        record.currency = "SOL"
        record.flag = "SOL"
        record.currencyName = "SOL"
        record.recordId = params.recordId
        record.accuracy = CurrencyUtils.getCurrencyDecimal("SOL", walletApplication.deviceId!!)

        // Type 34 stores the target nonce account, which sendStakingTransaction reads when
        // broadcasting; type 33 stores no extra data.
        if (params.type == 0) {
            record.type = 34
            record.trxExtData = SolBuildTransaction.SolTrxExtraData(targetNonceAccount = params.targetNonceAccount!!).toJson()
        } else {
            record.type = 33
        }
        record.status = 0
        hotTransactionDao.createTransaction(record)

        linfo(TAG, "成功生成SOL${if(params.type==0) "提取" else "创建"}nonce account交易，等待构建")
    }

    /**
     * Pass-through to the DAO's timeout query for the currency.
     */
    fun getTimeoutTransactions(currency: String): List<TransactionBuildRecord> {
        return hotTransactionDao.getTimeoutTransactions(currency)
    }

    /**
     * 发送铭文交易
     */
    override suspend fun sendInscriptionTx(
        inscriptionRecord: InscriptionRecord,
        stage: Int
    ): BaseResult<TranscationResult>? {

        val rawTx: String
        val fromAddress: String?
        val toAddress: String?
        val amount: String?
        val txType:String
        if (stage == 0) {
            rawTx = inscriptionRecord.commitRawTx!!
            fromAddress = inscriptionRecord.address
            toAddress = inscriptionRecord.inscribeAddress
            amount = inscriptionRecord.amount
            txType = "fee"
        } else {
            // The reveal stage passes revealTxHash in the raw-transaction slot, so that field must
            // hold the serialised reveal transaction.
            rawTx = inscriptionRecord.revealTxHash!!
            fromAddress = inscriptionRecord.inscribeAddress
            toAddress = inscriptionRecord.address
            amount = inscriptionRecord.inscriptionValue.toString()
            txType = "inscription"
        }

        val hostResult = try {
            ApiService.rpc.sendTransaction(
                Params(
                    ParamsTransaction(
                        inscriptionRecord.transactionRecordId,
                        rawTx,
                        txType,
                        fromAddress,
                        inscriptionRecord.fee,
                        null,
                        inscriptionRecord.transactionRecordId,
                        toAddress,
                        false,
                        amount,
                        null,
                        null,
                        inscriptionRecord.currency,
                        0
                    )
                )
            )
        } catch (e: Exception) {
            lwarn(TAG, e.stackTraceToString())
            null
        }
        log(TAG, "${inscriptionRecord.transactionRecordId} 广播结果${hostResult?.code}-${hostResult?.msg}--${(hostResult?.data as? TranscationResult)?.txHash}")

        return hostResult
    }

    override fun deleteHotTxRecordsByHash(vararg hash: String): Int {
        return 0
    }


}
