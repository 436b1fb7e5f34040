/*
 * Tracks BRC-20 transfer inscriptions for wallet transactions through records stored in
 * inscriptionRecordDao. Each record is created, built by the subclass's startInscription,
 * broadcast as a commit transaction and then a reveal transaction, and polled until one reveal per
 * transaction record confirms. start() runs a single-thread loop that calls checkTxStatus,
 * broadcastTxes and startInscription in that order, and these steps share state only through the
 * stored rows. Callers use checkInscriptionStatus to make sure a record exists, then use
 * generateInscriptionUnspent or getInscriptionId once a record reaches status 3. Accelerated
 * requests add more records for the same transaction record; the first reveal to confirm wins and
 * the others are set to status 4.
 */
package com.dortara.common.services.brc20

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Brc20InscriptionDao
import com.dortara.common.db.InscriptionRecord
import com.dortara.common.db.Transaction
import com.dortara.common.db.UnspentInscription
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsTxStatus
import com.dortara.common.net.ResultCode
import com.dortara.common.net.TranscationResult
import com.dortara.common.services.BaseService
import com.dortara.common.toJson
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.runBlocking
import wallet.exception.WalletSdkException
import wallet.proxy.libobj.Brc20InscriptionData
import java.sql.SQLException
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

abstract class AbsBrc20InscriptionService(walletApplication: AbsWalletApplication) : BaseService(walletApplication) {

    /**
     * Gson shape for an inscribe result: one fee transaction plus the list of inscribe
     * transactions.
     */
    data class Brc20InscribeResult(
        @SerializedName("feeTx")
        val feeTx: String,
        @SerializedName("inscribeTxes")
        val inscribeTxes: List<String>
    )

    data class ScriptPubKey(
        @SerializedName("addresses")
        val addresses: List<String>,
        @SerializedName("asm")
        val asm: String,
        @SerializedName("hex")
        val hex: String,
        @SerializedName("reqSigs")
        val reqSigs: Int,
        @SerializedName("type")
        val type: String
    )

    data class ScriptSig(
        @SerializedName("asm")
        val asm: String,
        @SerializedName("hex")
        val hex: String
    )

    /**
     * Gson shapes for a decoded Bitcoin transaction; Vin, Vout, ScriptSig and ScriptPubKey mirror
     * the nested JSON fields by their serialized names.
     */
    data class BtcTxDecodeResult(
        @SerializedName("locktime")
        val locktime: Int,
        @SerializedName("txid")
        val txid: String,
        @SerializedName("version")
        val version: Int,
        @SerializedName("vin")
        val vin: List<Vin>,
        @SerializedName("vout")
        val vout: List<Vout>
    )

    data class Vin(
        @SerializedName("scriptSig")
        val scriptSig: ScriptSig,
        @SerializedName("sequence")
        val sequence: Long,
        @SerializedName("txid")
        val txid: String,
        @SerializedName("txinwitness")
        val txinwitness: List<String>,
        @SerializedName("vout")
        val vout: Int
    )

    data class Vout(
        @SerializedName("n")
        val n: Int,
        @SerializedName("scriptPubKey")
        val scriptPubKey: ScriptPubKey,
        @SerializedName("value")
        val value: Double
    )


    /**
     * Builds the transactions for a single record; the subclass implements it, and the no-argument
     * overload calls it for every unbuilt record.
     */
    @Throws(InterruptedException::class, WalletSdkException::class)
    abstract suspend fun startInscription(inscriptionRecord: InscriptionRecord)

    private var isStarted: Boolean = false
    /**
     * A single worker thread, so the polling passes started by start() never overlap.
     */
    private val executors = ScheduledThreadPoolExecutor(1)
    val inscriptionRecordDao = Brc20InscriptionDao(
        walletApplication,
        walletApplication.hotDataConnectionSource
    )

    companion object {
        // Return codes of newInscribeRequest; RESULT_ORIGIN_COMPLETE means an earlier record for
        // the same transaction already reached status 3.
        const val RESULT_SUCCESS = 0
        const val RESULT_FAILED = 1
        const val RESULT_ORIGIN_COMPLETE = 2
        const val RESULT_WAITING_BROADCAST = 3
        const val TAG = "Brc20InscriptionService"
        const val REVEAL_TX_SIZE = 267
        // 0.00000546 BTC is 546 satoshis, the value given to the inscription output in
        // generateInscriptionUnspent.
        val BRC20_OUTPUT_BTC_AMOUNT = "0.00000546".toBigDecimal()
    }


    open suspend fun startInscription() {
        val notBuildTxRecords = inscriptionRecordDao.getAllNotBuildRecords()
        notBuildTxRecords.forEach {
            // Each record's failure is caught and logged on its own, so one bad record does not
            // stop the rest of the batch.
            try {
                startInscription(it)
            } catch (e: Exception) {
                linfo(TAG, " inscription ${it.transactionRecordId} 异常")
                linfo(TAG, e.stackTraceToString())
            }
        }
    }

    suspend fun checkTxStatus() {
        //检查是否有上链成功的记录
        //查看wait confirm tx  revealTx
        val allRecords =
            inscriptionRecordDao.getAllWaitingCfmRecords().groupBy { it.transactionRecordId }

        allRecords.forEach { (_, records) ->
            //查询每个revealTx 状态，
            run checkRecords@{
                records.forEach {
                    //只要有一个成功，就更新其它为废弃
                    val rpc = ApiService.rpc
                    // Waiting records are expected to carry a reveal hash; a null here throws,
                    // which ends the whole pass.
                    val revealTx = it.revealTxHash!!
                    val result = rpc.getTxStatus(
                        Params(ParamsTxStatus(txHash = revealTx, 2))
                    )
                    if (result.success) {
                        val status = (result.data as Number).toInt()
                        when (status) {
                            // The first confirmed reveal gets status 3 and every other record in
                            // the group gets 4, then the loop jumps to the next group; for
                            // example, with attempts A and B where B confirms, A becomes 4 and B
                            // becomes 3.
                            1 -> {
                                records.forEach { item ->
                                    if (item == it) {
                                        item.status = 3
                                    } else {
                                        item.status = 4
                                    }
                                    inscriptionRecordDao.batchSaveRecord(item)
                                }
                                return@checkRecords
                            }

                            // Only this attempt is discarded; the loop keeps checking the group's
                            // other records.
                            2 -> {
                                it.status = 4
                                inscriptionRecordDao.batchSaveRecord(it)
                            }

                            else -> {
                                // Other statuses act as a continue: the record is left waiting and
                                // checked again on the next pass.
                                return@forEach
                            }
                        }
                    }

                }
            }

        }
    }

    suspend fun broadcastTxes() {
        val waitingBroadcastTxes = inscriptionRecordDao.getAllNotBroadcastRecords()
        waitingBroadcastTxes.forEach {
            // Sends the commit first; when it succeeds, the new hash is saved and lets the reveal
            // go out in this same iteration.
            if (it.commitTxHash.isNullOrEmpty()) {
                val commitTxHash = sendTx(it, 0)
                if (!commitTxHash.isNullOrEmpty()) {
                    it.commitTxHash = commitTxHash
                    inscriptionRecordDao.batchSaveRecord(it)
                }
            }

            // Skips records whose reveal is already broadcast, which could only happen if an
            // earlier pass had already sent both.
            if (!it.revealTxHash.isNullOrEmpty()) {
                return@forEach
            }

            // The reveal is sent only once a commit hash exists; on success the record moves to
            // status 2, which makes checkTxStatus poll it.
            if (!it.commitTxHash.isNullOrEmpty()) {
                val revealTxHash = sendTx(it, 1)
                if (!revealTxHash.isNullOrEmpty()) {
                    it.revealTxHash = revealTxHash
                    it.status = 2
                    inscriptionRecordDao.batchSaveRecord(it)
                }
            }

        }
    }

    /**
     * 检查是否否有没有 可使用的brc20 输出并生成 相应的inscription 记录，返回可使用的
     */
    @Throws(SQLException::class)
    fun checkInscriptionStatus(transaction: Transaction): List<Pair<Int, Int>> {
        val allRecords = inscriptionRecordDao.getAllRecords(transaction.recordId)
        // Creates a record lazily on first sight of the transaction; if creation fails or returns
        // another code, the empty list from allRecords is returned.
        if (allRecords.isEmpty()) {
            val isNew = newInscribeRequest(
                transactionRecordId = transaction.recordId,
                tick = transaction.flag!!,
                op = "transfer",
                amountString = transaction.amountDecimal.toPlainString(),
                address = transaction.sourceAddress!!,
                transaction.accelerate
            )

            if (isNew == RESULT_SUCCESS) {
                //暂不考虑旧数据可能没有的问题
                val newRecord = inscriptionRecordDao.getFirstRecord(withdrawRecordId = transaction.recordId)!!
                return listOf(Pair(newRecord.id, newRecord.status))
            }
        }


        return allRecords.map { it -> Pair(it.id, it.status) }
    }


    @Throws(SQLException::class)
    open fun newInscribeRequest(
        transactionRecordId: String,
        tick: String,
        op: String,
        amountString: String,
        address: String,
        accelerate: Boolean
    ): Int {
        // In a non-accelerated request an existing record counts as success, so repeated calls
        // never create duplicates.
        if (!accelerate) {
            return if (inscriptionRecordDao.getFirstRecord(transactionRecordId) == null) {
                val newRecord = InscriptionRecord().apply {
                    this.transactionRecordId = transactionRecordId
                    this.op = op
                    this.tick = tick
                    this.amount = amountString
                    this.address = address
                }
                if (inscriptionRecordDao.newRecord(newRecord) > 0) RESULT_SUCCESS else RESULT_FAILED
            } else {
                RESULT_SUCCESS
            }
        }
        //此单是加速单子，查找之前的单子，判断是否有上链
        val allData = inscriptionRecordDao.getAllRecords(transactionRecordId)
        allData.forEach {
            if (it.status == 3) {
                return RESULT_ORIGIN_COMPLETE
            }
        }
        // Adds one new accelerated record as soon as it finds any record not in status 1. If every
        // record is in status 1, or none exist, it returns RESULT_WAITING_BROADCAST without
        // inserting anything.
        allData.forEach {
            if (it.status == 1) {
                return@forEach
            }
            val newInscribeRecord = InscriptionRecord().apply {
                this.transactionRecordId = transactionRecordId
                this.op = op
                this.tick = tick
                this.accelerate = true
                this.amount = amountString
                this.address = address
            }
            return if (inscriptionRecordDao.newRecord(newInscribeRecord) > 0) RESULT_SUCCESS else RESULT_FAILED
        }
        return RESULT_WAITING_BROADCAST
    }

    @Throws(SQLException::class)
    fun generateInscriptionUnspent(transaction: Transaction): UnspentInscription {
        // Only a record in status 3 (confirmed reveal) can produce a spendable inscription output;
        // otherwise this throws.
        val record = inscriptionRecordDao.getFirstRecord(
            transaction.recordId, 3
        ) ?: throw Exception("${transaction.recordId}未查到已完成的inscription交易")
        val inscriptionData = Brc20InscriptionData(
            "brc-20",
            record.op,
            record.tick,
            record.amount
        )
        return UnspentInscription().apply {
            this.hash = record.revealTxHash
            // The output is taken as output 0 of the confirmed reveal transaction, carrying the
            // BRC-20 JSON for op, tick and amount.
            this.outputNo = 0
            this.status = 1
            this.value = BRC20_OUTPUT_BTC_AMOUNT.toDouble()
            this.valueStr = BRC20_OUTPUT_BTC_AMOUNT.toPlainString()
            this.address = record.address
            this.inscriptionData = inscriptionData.toJson()
        }
    }

    suspend fun sendTx(
        inscriptionRecord: InscriptionRecord,
        type: Int
    ): String? {
        // Type 0 sends the commit transaction and type 1 the reveal, as used by broadcastTxes; a
        // null result means nothing was sent.
        val result = walletApplication.recordService.sendInscriptionTx(inscriptionRecord, type)
        if (result == null) {
            return null
        }
        if (result.success) {
            return (result.data as TranscationResult).txHash
        }

        when (result.code) {
            // A canceled order discards the record with status 4.
            ResultCode.CODE_ORDER_CANCELED -> {
                inscriptionRecord.status = 4
                inscriptionRecordDao.batchSaveRecord(inscriptionRecord)
            }

            // Missing inputs reset the record to status 0 and clear both raw transactions so they
            // can be built again; the caller still gets null.
            ResultCode.CODE_MISSING_INPUTS -> {
                inscriptionRecord.status = 0
                inscriptionRecord.revealRawTx = ""
                inscriptionRecord.commitRawTx = ""
                inscriptionRecordDao.batchSaveRecord(inscriptionRecord)
            }
        }
        return null
    }

    /**
     * A second call does nothing, so only one polling loop is ever scheduled per instance.
     */
    fun start() {
        if (isStarted) {
            return
        }
        isStarted = true
        //每10ms检查一次 上链状态
        executors.scheduleWithFixedDelay({
            // runBlocking bridges the suspend steps onto the executor thread; catching every
            // exception matters because scheduleWithFixedDelay stops all later runs once a task
            // throws.
            runBlocking {
                try {
                    checkTxStatus()
                    broadcastTxes()
                    startInscription()
                } catch (e: Exception) {
                    lwarn(TAG, e.stackTraceToString())
                }
            }
        }, 30_000L, 10, TimeUnit.MILLISECONDS)
    }

    @Throws(SQLException::class)
    fun getInscriptionId(withdrawRecordId: String): String? {
        // first throws NoSuchElementException when no record has reached status 3, so callers
        // should check for completion beforehand.
        return inscriptionRecordDao.getAllRecords(withdrawRecordId)
            .first { it.status == 3 }.revealTxHash
    }
}
