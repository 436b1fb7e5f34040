/*
 * Defines the record-keeping contract that a BaseService subclass supplies for wallet
 * transactions. Abstract members cover cold and hot record storage, broadcasting, nonce and
 * sequence lookup, and stake record generation. Open members return fixed defaults (false, null,
 * empty collections, 0 or a success response), so subclasses override only what their chain
 * supports. Several members are suspend and need a coroutine, and @Throws declares SQLException
 * and InterruptedException for Java callers.
 */
package com.dortara.common.services

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.EosResource
import com.dortara.common.db.InscriptionRecord
import com.dortara.common.db.Transaction
import com.dortara.common.db.Unspend
import com.dortara.common.log.AddressWithFlag
import com.dortara.common.net.BaseResult
import com.dortara.common.net.TranscationResult
import com.dortara.common.net.websocket.AccelerateMessage
import com.dortara.common.net.websocket.MsgSyncShardTxStatus
import com.dortara.common.net.websocket.RequestObj
import com.dortara.common.net.websocket.ResponseObj
import com.dortara.common.net.websocket.toSuccessResponse
import java.sql.SQLException
import wallet.proxy.libobj.Erc1155BatchData

abstract class IRecordService(walletApplication: AbsWalletApplication) : BaseService(walletApplication) {
    @Throws(InterruptedException::class, SQLException::class)
    abstract fun accelerateRecord(requestObj: RequestObj<AccelerateMessage>): ResponseObj

    abstract fun updateRecordStatus(params: RequestObj<String>): ResponseObj

    abstract fun getColdTxRecords(): List<Transaction>

    abstract fun newColdTxRecord(vararg transaction: Transaction): Int
    /**
     * By default no record counts as fee-out; a subclass must override this for the check to
     * report true.
     */
    open fun isFeeOut(
        localWithdrawRecord: Transaction,
    ): Boolean {
        return false
    }

    open fun rebuildCollectTask(transaction: Transaction): Boolean {
        return false
    }


    open fun getFeeDetail(
        localWithdrawRecord: Transaction,
    ): String? {
        return null
    }
    abstract fun submitRecordErrorInfo()

    /**
     * This three-argument overload with a flag is optional and returns an empty list, whereas the
     * two-argument form declared further down must be implemented.
     */
    open fun getUncheckedTransaction(currency: String, address: String, flag: String): List<Transaction> {
        return emptyList()
    }
    open fun getUncheckedTransactionAllChain(currency: String, address: String?=null): List<Transaction> {
        return emptyList()
    }


    open fun deleteHotTx(transaction: Transaction) {

    }
    /**
     * Default returns null, so callers get no merged transaction unless a subclass builds one from
     * the transactions and ERC-1155 batch data.
     */
    open fun generateNftBatchTransaction(
        transactions: List<Transaction>, nftBatchData: List<Erc1155BatchData>
    ) :Transaction?= null
    open fun resetBuildRecordData(address: String, currency: String) {
    }
    @Throws(SQLException::class)
    open fun getUnFinishedCurrencies(): List<String> {
        return listOf()
    }

    /**
     * Default is null rather than an empty list, so callers must handle both null and empty
     * results.
     */
    open fun getUnmergedNftBatchTransactions(currency: String): MutableList<Transaction>?=null

    open fun deleteMergedNftBatchTx(transactions: List<Transaction>) {}

    /**
     * Batch overload of update; the single-transaction overload below must be implemented as well.
     */
    abstract fun update(transactions: List<Transaction>)

    open fun updateExtData(transaction: Transaction,map:List<Unspend>) {
    }
    abstract fun cancelOrder(recordId: String):String?
    abstract fun updateWaitingConfirm(transaction: Transaction)

    /**
     * Default returns a new empty ArrayList on each call, so a caller may add to it without
     * affecting later calls.
     */
    open fun getTransactionsByRecordId(transaction: Transaction):MutableList<Transaction> {
        return arrayListOf()
    }

    open fun deleteRecord(vararg tx:Transaction) {
    }

    abstract fun update(transaction: Transaction)


    /**
     * Suspend default that reports no delegated transaction and returns without suspending.
     */
    open suspend fun checkAddrHasDelegatedTx(address: String, currency: String): Boolean {
        return false
    }


    abstract fun getPrepareToBroadcastData(currency: List<String>): List<Transaction>

    abstract fun updateErrorLog(log: String, vararg transactions: Transaction)

    @Throws(SQLException::class)
    abstract fun checkData(transaction: Transaction): Boolean

    abstract suspend fun getUnbuildTransactions(currency: String): List<Transaction>

    abstract fun getColdTxRecordsByHash(vararg hash: String): List<Transaction>

    abstract fun getColdTxRecordsByTeeId(vararg teeId: String): List<Transaction>

    abstract fun deleteHotTxRecordsByHash(vararg hash: String): Int

    /**
     * Default deletes nothing and returns 0 for any ids, including an empty vararg.
     */
    open fun deleteHotTxRecordsByRecordId(vararg recordId: String): Int=0

    abstract fun deleteHotTxRecordsByTeeId(vararg teeId: String)

    abstract suspend fun sendTx(transaction: Transaction): Boolean

    @Throws(SQLException::class)
    abstract suspend fun getNonce(currency:String,transaction:Transaction):Long?

    abstract suspend fun sendInscriptionTx(inscriptionRecord: InscriptionRecord, type: Int): BaseResult<TranscationResult>?

    @Throws(SQLException::class)
    abstract fun deleteAllRecords(currency: String)

    abstract fun getUncheckedTransaction(currency: String, address: String): List<Transaction>
    /**
     * Default yields an empty list. The filter defaults mean all time from 0 up to the moment of
     * the call, since endTime is evaluated per call, and the first page of 20.
     */
    open fun getTransactionHistory(
        currency: String? = null,
        status: Int? = null,
        fromAddress: String? = null,
        toAddress: String? = null,
        flag: String? = null,
        type: Int? = null,

        startTime: Long = 0L,
        endTime: Long = System.currentTimeMillis(),
        confirmStartTime: Long? = null,
        confirmEndTime: Long? = null,

        limit: Int? = 20,
        pageIndex: Int? = 0,
    ): List<Transaction> {
        return emptyList()
    }

    /**
     * Takes the same filters and defaults as getTransactionHistory and likewise returns an empty
     * list unless overridden.
     */
    open fun getFeeRecordHistory(
        currency: String? = null,
        status: Int? = null,
        fromAddress: String? = null,
        toAddress: String? = null,
        flag: String? = null,
        type: Int? = null,

        startTime: Long = 0L,
        endTime: Long = System.currentTimeMillis(),
        confirmStartTime: Long? = null,
        confirmEndTime: Long? = null,

        limit: Int? = 20,
        pageIndex: Int? = 0,
    ): List<Transaction> {
        return emptyList()
    }
    @Throws(SQLException::class)
    abstract fun getUncompleteEosStakeTransaction(transaction: Transaction): List<Transaction>

    /**
     * isOut defaults to false, so callers can omit it.
     */
    abstract fun generateEosStakeTransaction(
        eosPublicKey: String,
        resource: EosResource,
        isOut: Boolean=false
    )

    @Throws(SQLException::class)
    open fun hasLocalCreateSplAccountTx(accountOwner: String, flag: String): Boolean {
        return false
    }

    abstract fun generateTrxStakeTransaction(
        recordId: String, address: String, amount: String, resourceType: Int
    ): Transaction?


    abstract fun getCurrencyAddressInfo(addressStrList: MutableList<String>): Collection<AddressWithFlag>

    open fun deleteCollectTask(recordId: String) {

    }

    open fun unblockCollect(address: String, currency: String) {

    }

    /**
     * Default discards every input and returns an empty list rather than the input, so a subclass
     * that does not override it filters everything out.
     */
    open suspend fun filterIgnoreFeeLimitRecords(transactions: List<Transaction>): List<Transaction> {
        return arrayListOf()
    }

    open fun isOverrideTxFeeLimit(transaction: Transaction): Boolean {
        return false
    }

    @Throws(SQLException::class)
    abstract fun getXrpLastSequence(sourceAddress: String):Long

    /**
     * Default acknowledges any request by turning it into a success response, with no other work
     * done here.
     */
    open fun syncShardTxStatus(requestObj: RequestObj<MsgSyncShardTxStatus>): ResponseObj {
        return requestObj.toSuccessResponse()
    }
}
