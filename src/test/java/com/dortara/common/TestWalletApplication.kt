package com.dortara.common

import com.dortara.common.controllers.BaseSocketMessageController
import com.dortara.common.db.BaseBusinessDatabase
import com.dortara.common.db.EosResource
import com.dortara.common.db.InscriptionRecord
import com.dortara.common.db.Transaction
import com.dortara.common.domain.GoCoinConfiguration
import com.dortara.common.log.AddressWithFlag
import com.dortara.common.log.DeviceInfo
import com.dortara.common.net.BaseResult
import com.dortara.common.net.TranscationResult
import com.dortara.common.net.websocket.AccelerateMessage
import com.dortara.common.net.websocket.AuthResult
import com.dortara.common.net.websocket.RequestObj
import com.dortara.common.net.websocket.ResponseObj
import com.dortara.common.services.DataArchiveService
import com.dortara.common.services.DataService
import com.dortara.common.services.EnvData
import com.dortara.common.services.IRecordService
import com.dortara.common.services.LogService
import com.dortara.common.services.UserConfigService
import com.j256.ormlite.jdbc.JdbcPooledConnectionSource
import java.io.File
import java.nio.file.Files

/**
 * Test fixture: the application as the program sets it up (init with a DataService and a
 * LogService), over SQLite files in [dir], with the business tables created by the core's own
 * BaseBusinessDatabase. Reopening the same dir is a restart of the device.
 */
class TestWalletApplication(
    val dir: File = Files.createTempDirectory("wallet-test").toFile(),
    httpRepo: String = "http://127.0.0.1:1/",
    socketRepo: String = "ws://127.0.0.1:1/ws/",
) : AbsWalletApplication() {
    /**
     * Each entry pairs a log text with the transactions it was reported for, in call order.
     */
    val errorLogs = mutableListOf<Pair<String, List<Transaction>>>()
    val sentTx = mutableListOf<Transaction>()
    /**
     * checkData returns false for transactions in this set; membership goes by Transaction's
     * equals and hashCode.
     */
    val invalidTx = mutableSetOf<Transaction>()
    /**
     * Counts userPwdError calls.
     */
    var passwordErrors = 0
    /**
     * What userPassword returns; it starts empty.
     */
    var enteredPassword = ""
    /**
     * Stays null until showGoogleAuthenticatorArCode is called, then holds the secret key it was
     * given.
     */
    var shownGoogleKey: String? = null

    override fun onInit() {
        // Business tables are created in the cold and hot sources only, not in the log source.
        object : BaseBusinessDatabase(emptyList()) {}.initDatabase(coldDataConnectionSource)
        object : BaseBusinessDatabase(emptyList()) {}.initDatabase(hotDataConnectionSource)
    }

    /**
     * Built on first access; the anonymous subclass adds nothing to BaseSocketMessageController.
     */
    override val socketController: BaseSocketMessageController by lazy {
        object : BaseSocketMessageController(this) {}
    }

    override val recordService: IRecordService by lazy { RecordingRecordService() }

    /** Records what the transaction handlers report; everything else is not used by the tests. */
    inner class RecordingRecordService : IRecordService(this) {
        override fun updateErrorLog(log: String, vararg transactions: Transaction) {
            errorLogs += log to transactions.toList()
        }
        override fun checkData(transaction: Transaction) = transaction !in invalidTx
        /**
         * add on a MutableList always returns true, so every send reports success.
         */
        override suspend fun sendTx(transaction: Transaction): Boolean = sentTx.add(transaction)

        /**
         * These stubs throw NotImplementedError if a handler reaches them.
         */
        override fun accelerateRecord(requestObj: RequestObj<AccelerateMessage>): ResponseObj = TODO()
        override fun updateRecordStatus(params: RequestObj<String>): ResponseObj = TODO()
        override fun getColdTxRecords(): List<Transaction> = TODO()
        override fun newColdTxRecord(vararg transaction: Transaction): Int = TODO()
        override fun submitRecordErrorInfo() = TODO()
        override fun update(transactions: List<Transaction>) = TODO()
        override fun update(transaction: Transaction) = TODO()
        override fun cancelOrder(recordId: String): String? = TODO()
        override fun updateWaitingConfirm(transaction: Transaction) = TODO()
        override fun getPrepareToBroadcastData(currency: List<String>): List<Transaction> = TODO()
        override suspend fun getUnbuildTransactions(currency: String): List<Transaction> = TODO()
        override fun getColdTxRecordsByHash(vararg hash: String): List<Transaction> = TODO()
        override fun getColdTxRecordsByTeeId(vararg teeId: String): List<Transaction> = TODO()
        override fun deleteHotTxRecordsByHash(vararg hash: String): Int = TODO()
        override fun deleteHotTxRecordsByTeeId(vararg teeId: String) = TODO()
        override suspend fun getNonce(currency: String, transaction: Transaction): Long? = TODO()
        override suspend fun sendInscriptionTx(inscriptionRecord: InscriptionRecord, type: Int): BaseResult<TranscationResult>? = TODO()
        override fun deleteAllRecords(currency: String) = TODO()
        override fun getUncheckedTransaction(currency: String, address: String): List<Transaction> = TODO()
        override fun getUncompleteEosStakeTransaction(transaction: Transaction): List<Transaction> = TODO()
        override fun generateEosStakeTransaction(eosPublicKey: String, resource: EosResource, isOut: Boolean) = TODO()
        override fun generateTrxStakeTransaction(recordId: String, address: String, amount: String, resourceType: Int): Transaction? = TODO()
        override fun getCurrencyAddressInfo(addressStrList: MutableList<String>): Collection<AddressWithFlag> = TODO()
        override fun getXrpLastSequence(sourceAddress: String): Long = TODO()
    }

    override val dataArchiveService: DataArchiveService get() = TODO()
    /**
     * No coin configurations, and null for the restore, resource and inscription services.
     */
    override val coinConfigList: Collection<GoCoinConfiguration> = emptyList()
    override val walletType = WalletType.DISPATCHING
    override val walletRestoreService = null
    override val resourceDelegateService = null
    override val brc20InscriptionService = null
    /**
     * Lifecycle callbacks do nothing.
     */
    override fun onPasswordCorrect() {}
    override fun onDeviceAuthed() {}
    override fun onChecked() {}
    override fun onAuthResult(authResult: AuthResult) {}
    override fun onReset() {}
    override fun getUnspend(transaction: Transaction): String? = TODO()
    override fun getChangeAddress(transaction: Transaction): String = TODO()

    // last, so that the members above are set when init calls onInit
    init {
        val env = EnvData(httpRepo, socketRepo, "test", "com.dortara.test", 1, "1.0", 1)
        // Each name becomes a pooled JDBC source on dir/name.db, for example hot.db.
        fun db(name: String) = JdbcPooledConnectionSource("jdbc:sqlite:" + File(dir, "$name.db").path)
        val data = object : DataService {
            override val cacheDirectory = dir
            override val hotDataConnectionSource = db("hot")
            override val coldDataConnectionSource = db("cold")
            override val logDataConnectionSource = db("log")
            override val deviceId = "device-1"
            override suspend fun upgradeDatabase(progress: Int) {}
            override val envData = env
        }
        val logs = object : LogService {
            override fun customHeader() = hashMapOf("os" to "test")
            override fun logCacheDir() = File(dir, "logs").apply { mkdirs() }
            override fun getDeviceInfo() = DeviceInfo()
            override fun showLogLevel() = 0
            override fun allowUploadRuntimeLog() = false
        }
        init(data, logs, true)
        // Assigned after init; its getters read the fields live, so a test can change
        // enteredPassword between steps without rebuilding.
        userConfigService = object : UserConfigService {
            override val userPassword get() = enteredPassword
            override fun showGoogleAuthenticatorArCode(codeStr: String, generateSecretKey: String) {
                shownGoogleKey = generateSecretKey
            }
            override val mnemonicCode = ""
            override fun userPwdError() {
                passwordErrors++
            }
        }
    }
}
