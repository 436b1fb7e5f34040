/*
 * Abstract base for a wallet device application that wires config, address, currency, update and
 * transaction services to shared data sources and drives device registration, authentication and
 * startup. init must run first: it stores the DataService, sets the debug flags and API base URLs,
 * opens the log database and loads coin configurations before calling onInit. Registration runs
 * through startRegister, checkGoogleCode and authenticateDevice, which sends a public key derived
 * from the stored RSA private key and then persists the server's answer. checkAndStartBuild
 * creates the build and broadcast controllers, syncs addresses and opens the websocket; the
 * listener's auth callback starts the controllers. Subclasses supply the abstract services,
 * callbacks and coin list.
 */
package com.dortara.common

import com.dortara.common.controllers.AfterBuildOrderController
import com.dortara.common.controllers.BaseSocketMessageController
import com.dortara.common.controllers.BaseSocketMessageListener
import com.dortara.common.controllers.BuildOrderController
import com.dortara.common.controllers.DataArchiveController
import com.dortara.common.db.Address
import com.dortara.common.db.KeyValueData
import com.dortara.common.db.LocalConfig
import com.dortara.common.db.Transaction
import com.dortara.common.db.Unspend
import com.dortara.common.domain.GoCoinConfiguration
import com.dortara.common.exception.DeviceExistsException
import com.dortara.common.exception.RegCodeNullException
import com.dortara.common.log.DeviceInfo
import com.dortara.common.log.WLog
import com.dortara.common.log.db.LogDatabase
import com.dortara.common.net.Api
import com.dortara.common.net.ApiService
import com.dortara.common.net.BaseResult
import com.dortara.common.net.CheckUpdateResult
import com.dortara.common.net.HttpRepository
import com.dortara.common.net.MerchantInfo
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsAuth
import com.dortara.common.net.websocket.AuthResult
import com.dortara.common.net.websocket.IdGenerator
import com.dortara.common.net.websocket.OkhttpWebSocketClient
import com.dortara.common.net.websocket.RequestObj
import com.dortara.common.services.AbsResourceDelegateService
import com.dortara.common.services.AbsWalletRestoreService
import com.dortara.common.services.AddressService
import com.dortara.common.services.AppUpdateService
import com.dortara.common.services.CurrencyService
import com.dortara.common.services.DataArchiveService
import com.dortara.common.services.DataService
import com.dortara.common.services.IRecordService
import com.dortara.common.services.IWalletImporter
import com.dortara.common.services.KeyValueDataService
import com.dortara.common.services.LocalConfigService
import com.dortara.common.services.LogService
import com.dortara.common.services.UserConfigService
import com.dortara.common.services.WalletRestoreStep
import com.dortara.common.services.brc20.AbsBrc20InscriptionService
import com.dortara.common.services.shardwallet.ShardWalletService
import com.dortara.common.services.transaction.UnspentService
import com.dortara.common.utils.CoroutineUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.dortara.common.utils.cypto.Base64
import com.dortara.common.utils.cypto.RSAEncrypt
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.table.TableUtils

import java.net.ServerSocket

import kotlin.math.sqrt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import wallet.address.Bip44AddressCreator
import wallet.common.util.KeystoreUtils
import wallet.domain.WalletAddress

abstract class AbsWalletApplication {

    companion object {
    }

    /**
     * Assigned only in init; reading it or the connection-source getters below before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataService: DataService
    /**
     * Makes init run once per instance; nothing here sets it back to false, not even resetWallet.
     */
    var isInited = false
    val tempPrivateKeys: List<WalletAddress> by lazy { GoCoinHelper.createTemAddresses() }
    open var syncBroadCast = false
    /**
     * Set true by checkAndStartBuild after a successful address sync; from then on that method
     * only reconnects the socket.
     */
    var isWorking = false
    open val autoStakeEos = false
    /**
     * Starts true and is overwritten by init, whose isDebug parameter defaults to false.
     */
    var isDebug = true
    var isBuildTaskRunning = true
    /**
     * Created in initTransactionController; the listener's auth callback calls start on it, so an
     * auth result that arrives before that method has run would throw.
     */
    lateinit var buildController: BuildOrderController
    var isBroadcastTaskRunning = true
    /**
     * The lazy services are built on first use with this application, so they are not created
     * before init has set dataService.
     */
    val currencyService by lazy { CurrencyService(this) }
    lateinit var broadcastController: AfterBuildOrderController
    val localConfigService by lazy { LocalConfigService(this) }
    lateinit var userConfigService: UserConfigService
    val addressService by lazy { AddressService(this) }
    val keyValueDataService by lazy { KeyValueDataService(this) }
    val shardWalletService by lazy { ShardWalletService(this) }
    val updateService by lazy { AppUpdateService(this) }
    val unspentService by lazy { UnspentService(this) }
    /**
     * Holds the most recent auth result passed to the socket controller's authResult callback.
     */
    var authResult: AuthResult? = null
    /**
     * Built once on first access. Building it installs the socket controller's authResult
     * callback, which stores the result, starts the build and broadcast controllers, and only then
     * calls onAuthResult, so subclass code sees running controllers.
     */
    val listener: BaseSocketMessageListener by lazy {
        val socketController = this.socketController
        socketController.authResult = {
            authResult = it
            buildController.start()
            broadcastController.start()
            onAuthResult(it)
        }
        object : BaseSocketMessageListener(socketController) {}
    }

    val coldDataConnectionSource
        get() = dataService.coldDataConnectionSource

    val hotDataConnectionSource
        get() = dataService.hotDataConnectionSource

    abstract val dataArchiveService: DataArchiveService
    abstract fun onPasswordCorrect()
    abstract fun onDeviceAuthed()
    abstract fun onChecked()
    abstract fun onAuthResult(authResult: AuthResult)
    abstract val coinConfigList: Collection<GoCoinConfiguration>
    abstract fun onReset()
    abstract fun onInit()
    abstract fun getUnspend(transaction: Transaction): String?
    abstract fun getChangeAddress(transaction: Transaction): String
    lateinit var logService: LogService
    open val walletImporter: IWalletImporter? = null
    abstract val socketController: BaseSocketMessageController
    abstract val walletRestoreService: AbsWalletRestoreService?
    abstract val resourceDelegateService: AbsResourceDelegateService?
    abstract val walletType: WalletType
    abstract val brc20InscriptionService: AbsBrc20InscriptionService?
    abstract val recordService: IRecordService
    open val needCheckUnConfirmedAmount: Boolean = true

    fun isDeviceValid(): Boolean {
        return true
    }

    /**
     * Default ignores every filter and returns a new empty list; endTime's default is read at call
     * time, not once.
     */
    open fun getTransactionHistory(
        currency: String? = null, status: Int? = null,
        fromAddress: String? = null, toAddress: String? = null, flag: String? = null,
        type: Int = 0,
        startTime: Long = 0, endTime: Long = System.currentTimeMillis(),
        confirmStartTime: Long? = null, confirmEndTime: Long? = null,
        limit: Int = 20, pageIndex: Int = 0
    ): List<Transaction> {
        return mutableListOf()
    }

    /**
     * Passed as the period argument to the BuildOrderController that getBuildOrderController
     * creates; override it to change that period.
     */
    open val transactionBuildPeriodTime = 5000L

    /**
     * Steps run in a fixed order: debug flags and base URLs first, then the log database and WLog
     * on the same log connection source, then HTTP headers, coin configs and finally onInit, so
     * subclass setup sees every earlier step done.
     */
    fun init(dataService: DataService, logService: LogService, isDebug: Boolean = false) {
        if (isInited) return
        isInited = true
        this.dataService = dataService
        this.isDebug = isDebug
        Bip44AddressCreator.setDebug(isDebug)
        GoCoinHelper.isDebug = isDebug
        // The base URLs are global; connectSocket and reconnect append the device id to
        // SOCKET_BASE_URL.
        Api.HTTP_BASE_URL = dataService.envData.httpRepo
        Api.SOCKET_BASE_URL = dataService.envData.socketRepo
        val logDataConnectionSource = dataService.logDataConnectionSource
        LogDatabase().initDatabase(logDataConnectionSource)
        WLog.instance.init(
            this, logDataConnectionSource, logService
        )
        this.logService = logService
        // Headers come from logService.customHeader() and are added once, because init returns
        // early on later calls.
        HttpRepository.addHeader(logService.customHeader())
        loadGoCoinConfigs(isDebug)
        onInit()
    }

    /**
     * Fills the global GoCoinHelper list only while it is empty, inside a lock on this, so
     * repeated or concurrent calls do not add duplicate configurations; coinConfigList is only
     * read in that case.
     */
    private fun loadGoCoinConfigs(isDebug: Boolean) {
        synchronized(this) {
            if (GoCoinHelper.coinConfigurations.isEmpty()) {
                this.isDebug = isDebug
                Bip44AddressCreator.setDebug(isDebug)
                GoCoinHelper.isDebug = isDebug
                GoCoinHelper.coinConfigurations.addAll(coinConfigList)
            }
        }
    }

    /**
     * False when there is no local config or its registered flag is unset.
     */
    val isRegistered: Boolean
        get() = localConfigService.localConfig?.registered == true

    /**
     * Each call launches in a new scope on the UI dispatcher that nothing here cancels;
     * resultNotifier is called with whatever checkUpdate returns, which may be null.
     */
    fun checkAppUpdate(resultNotifier: (CheckUpdateResult?) -> Unit) {
        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            val result = updateService.checkUpdate()
            resultNotifier(result)
        }
    }

    /**
     * Chooses by deviceSource: 1 (set by saveImportedWallet) is always true; 2 needs both walletId
     * and teeShard; 0 and any other value need a non-empty keyStore. With no config at all,
     * deviceSource is null, the last branch runs and keyStore is null, so the result is false.
     */
    fun hasData(): Boolean {
        return if (localConfigService.localConfig?.deviceSource == 1) true
        else if (localConfigService.localConfig?.deviceSource == 2) localConfigService.localConfig?.walletId != null && localConfigService.localConfig?.teeShard != null
        else if (localConfigService.localConfig?.deviceSource == 0) !localConfigService.localConfig?.keyStore.isNullOrEmpty()
        else !localConfigService.localConfig?.keyStore.isNullOrEmpty()
    }

    protected val userPwd: String?
        get() = localConfigService.userPassword

    /**
     * Precondition is a user password entered through userConfigService; an empty one reports an
     * error and returns without changing anything.
     */
    fun startRegister() {

        val localConfig = localConfigService.localConfig
        val userPassword = userConfigService.userPassword
        var value = userPassword
        if (value.isEmpty()) {
            userConfigService.userPwdError()
            return
        }

        // A registered device throws DeviceExistsException instead of starting registration again.
        if (true == localConfig?.registered) {
            log("WalletApplication", "设备已注册 请用户输入设备密码")
            throw DeviceExistsException()
        } else {
            log("WalletApplication", "设备未注册 请用户输入初始化信息")
            // The password is stored before the QR code is shown; checkPassword compares against
            // it while hasData is false.
            localConfigService.userPassword = value
            // The QR payload is the device id, "@" and the environment name, for example device
            // "d1" in env "prod" gives "d1@prod".
            val url =
                localConfigService.getQRBarcodeURL(dataService.deviceId + "@" + dataService.envData.envName)
            userConfigService.showGoogleAuthenticatorArCode(url, localConfigService.googleKey)
        }
    }

    /**
     * When wallet data exists the password is checked by checkPasswd; otherwise it is compared
     * with the one saved in startRegister. Any exception, including one from onPasswordCorrect,
     * gives false without calling userPwdError.
     */
    fun checkPassword(password: String): Boolean {
        try {
            val isPwdCorrect = if (hasData()) localConfigService.checkPasswd(password)
            else password == localConfigService.userPassword
            if (!isPwdCorrect) {
                userConfigService.userPwdError()
                return false
            }
            onPasswordCorrect()
        } catch (e: Exception) {
            return false
        }
        return true
    }

    fun test() {
        CoroutineScope(CoroutineUtils.DISPATCHER_WEBSOCKET).launch {
            repeat(100) {
                CoroutineScope(Dispatchers.IO).launch {
                    while (true){
                       fakeComplexBlockingAlgorithm()
                    }

                }
            }
        }

    }
    fun fakeComplexBlockingAlgorithm() {
        val result = (1..10000).shuffled().sortedDescending().map { sqrt(it.toDouble()) }.sum()
        try {
            val serverSocket = ServerSocket(0)
            serverSocket.soTimeout = 100

            try {
                serverSocket.accept()
            } catch (ex: Exception) {
            }
            serverSocket.close()
        } catch (ex: Exception) {
        }
        if (result < 0)
            println("不可能")
    }

    fun getMnemonicCode(): String {
        return addressService.getWalletResult().mnemonicCode
    }

    /**
     * Call with the device registered and its data loaded: the non-null assertion on deviceId
     * throws when the local config has no device id.
     */
    suspend fun checkAndStartBuild(isDebug: Boolean) {

        linfo("checkAndStartBuild", "isWorking1: ${isWorking}")
        // An already working device only makes sure the socket is connected; connectSocket returns
        // at once if it already is.
        if (isWorking) {
            connectSocket()
            return
        }

        // Log upload runs in its own scope and is not awaited, so startup continues while it runs.
        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            WLog.instance.uploadLog()
        }

        // Controllers are created before the socket connects, because the listener's auth callback
        // starts them.
        initTransactionController()

        val result = addressService.syncWalletAddress()

        if (result) {
            isWorking = true
            onChecked()
            val deviceId = localConfigService.deviceId
            setDeviceInfo(deviceId!!)
        }

        linfo("checkAndStartBuild", "isWorking3: ${isWorking}")

        // The currency service and a new DataArchiveController start even when the address sync
        // failed, each time this point is reached.
        currencyService.start()

        DataArchiveController(this).start()
        connectSocket()
    }

    /**
     * Safe to call again: it only creates controllers that are still unset, so running controllers
     * are never replaced.
     */
    private fun initTransactionController() {
        linfo("initTransactionController", "buildController.isInitialized: ${::buildController.isInitialized}")
        linfo("initTransactionController", "broadcastController.isInitialized: ${::broadcastController.isInitialized}")
        if (!::buildController.isInitialized) {
            buildController = getBuildOrderController()
        }
        if (!::broadcastController.isInitialized) {
            broadcastController = AfterBuildOrderController(this)
        }
    }
    /**
     * Open factory so subclasses can supply their own build controller; the default uses
     * transactionBuildPeriodTime.
     */
    open fun getBuildOrderController(): BuildOrderController {
        return BuildOrderController(this, transactionBuildPeriodTime)
    }

    /**
     * On a correct code it calls generatePrivateKey; authenticateDevice later reads
     * localConfig.privateKey with a non-null assertion.
     */
    fun checkGoogleCode(code: String, salt: String): Boolean {
        log("WalletApplication", "检查谷歌码是否正确")
        if (localConfigService.checkGoogleCode(code)) {
            localConfigService.generatePrivateKey()
            return true
        }
        return false
    }

    /**
     * Same check, but key generation runs on the default dispatcher and the caller suspends until
     * it finishes.
     */
    suspend fun checkGoogleCodeSync(code: String, salt: String): Boolean {
        log("WalletApplication", "检查谷歌码是否正确")
        if (localConfigService.checkGoogleCode(code)) {
            withContext(CoroutineUtils.DISPATCHER_DEFAULT) {
                localConfigService.generatePrivateKey()
            }
            return true
        }
        return false
    }

    /**
     * Stores salt.md5() in the config without calling saveConfig; does nothing when there is no
     * config.
     */
    fun setSalt(salt: String) {
        localConfigService.localConfig?.salt = salt.md5()
    }

    /**
     * An empty code throws at once on the caller's thread; otherwise work moves to the IO
     * dispatcher, and onSuccess and onError are invoked from that coroutine, not the caller's
     * thread.
     */
    fun authenticateDevice(
        registerCode: String, onSuccess: () -> Unit, onError: (String?) -> Unit
    ) {
        if (registerCode.isEmpty()) {
            throw RegCodeNullException()
        } else {
            CoroutineScope(CoroutineUtils.DISPATCHER_OTHER_IO).launch {
                val privateKey = localConfigService.localConfig!!.privateKey!!
                val pubKey =
                    RSAEncrypt.getPubKey(RSAEncrypt.strToPrivateKey(privateKey))?.encoded
                val pubKeyStr = Base64.encode(pubKey)
                // The device UUID is only sent for shard wallets; other wallets send null.
                val deviceUuid =
                    if (localConfigService.isShardWallet) localConfigService.localConfig!!.deviceUuid else null
                // A network exception is reported through onError with its message and ends the
                // coroutine before anything is saved.
                val result: BaseResult<MerchantInfo>? = try {
                    ApiService.rpc.authorization(
                        Params(
                            ParamsAuth(
                                registerCode, pubKeyStr, dataService.deviceId, deviceUuid
                            )
                        )
                    )
                } catch (e: Exception) {
                    onError(e.message)
                    return@launch
                }
                // On success an existing keyStore is kept, else the wallet result's is used;
                // legacy wallets then rebuild the wallet result and overwrite keyStore. The config
                // is saved before onDeviceAuthed and onSuccess, and the device info is written
                // last with the server's deviceUuid.
                if (result?.success == true) {
                    localConfigService.localConfig?.merchantId = result.data.merchantId
                    localConfigService.localConfig?.keyStore = localConfigService.localConfig?.keyStore ?: addressService.getWalletResult().keyStore
                    localConfigService.localConfig?.registered = true
                    localConfigService.localConfig?.deviceUuid = result.data.deviceUuid

                    if (localConfigService.isLegacyWallet) {
                        addressService.initWalletResult()
                        //修改主配置 keyStore
                        val keyStore = addressService.getWalletResult().keyStore
                        localConfigService.localConfig?.keyStore = keyStore
                    }
                    localConfigService.saveConfig()
                    onDeviceAuthed()
                    onSuccess()

                    setDeviceInfo(result.data.deviceUuid)
                } else {
                    // A null result and a failed one both reach onError; with a null result the
                    // message is null.
                    onError(result?.msg)
                }
            }
        }
    }

    /**
     * Blocking variant returns "" on success, the server's message on failure and a fixed text
     * when the call throws or yields null. Unlike authenticateDevice it sends no device UUID, does
     * not store merchantId and always rebuilds the wallet result.
     */
    fun authenticateDeviceSync(registerCode: String): String? {
        if (registerCode.isEmpty()) {
            throw RegCodeNullException()
        } else {
            val privateKey = localConfigService.localConfig!!.privateKey!!
            val pubKey = RSAEncrypt.getPubKey(RSAEncrypt.strToPrivateKey(privateKey))?.encoded
            val pubKeyStr = Base64.encode(pubKey)
            val result: BaseResult<MerchantInfo>? = runBlocking {
                try {
                    ApiService.rpc.authorization(
                        Params(
                            ParamsAuth(
                                registerCode, pubKeyStr, dataService.deviceId
                            )
                        )
                    )
                } catch (e: Exception) {
                    null
                }
            }
            if (result == null) {
                return "Failed to Connect to service"
            }
            if (result.success) {
                localConfigService.localConfig?.keyStore = localConfigService.localConfig?.keyStore
                    ?: addressService.getWalletResult().keyStore
                localConfigService.localConfig?.registered = true
                localConfigService.localConfig?.deviceUuid = result.data.deviceUuid
                addressService.initWalletResult()
                //修改主配置 keyStore
                val keyStore = addressService.getWalletResult().keyStore
                localConfigService.localConfig?.keyStore = keyStore
                localConfigService.saveConfig()
                onDeviceAuthed()
                setDeviceInfo(result.data.deviceUuid)
                return ""
            }
            return result.msg
        }
    }

    /**
     * On a valid mnemonic the keyStore is taken from the wallet result and saved before onSuccess;
     * nothing is saved on failure.
     */
    fun checkMnemonicCode(mnemonicCode: String, onError: () -> Unit, onSuccess: () -> Unit) {
        log("WalletApplication", "正在检查助记词是否正确")
        if (addressService.checkMnemonicCode(mnemonicCode)) {
            val keyStore = addressService.getWalletResult().keyStore
            localConfigService.localConfig?.keyStore = keyStore
            localConfigService.saveConfig()
            onSuccess()
        } else {
            onError()
        }
    }

    /**
     * Builds the keystore from the mnemonic with the stored user password, which must be set, or
     * the non-null assertion throws.
     */
    fun checkMnemonicCodeSync(mnemonicCode: String): Boolean {
        log("WalletApplication", "正在检查助记词是否正确")
        if (addressService.checkMnemonicCode(mnemonicCode)) {
            localConfigService.localConfig?.keyStore =
                KeystoreUtils.mnemonicToKeystore(mnemonicCode, localConfigService.userPassword!!)
            localConfigService.saveConfig()
            return true
        }
        return false
    }


    /**
     * Marking the source as imported makes hasData return true from now on.
     */
    fun saveImportedWallet() {
        localConfigService.localConfig?.deviceSource = 1//导入钱包
        localConfigService.saveConfig()
    }


    /**
     * 根据地址获取完整路径
     */
    suspend fun getAddressPath(address: String? = null): String? {
        // A stored non-empty path wins; a null or empty one falls back to the path derived from
        // currency, address index and type. Null when the address is unknown.
        var addressObj = addressService.getAddress(address)
        if (addressObj == null) return null
        return if (addressObj.path.isNullOrEmpty()) {
            GoCoinHelper.getAddressFullPath(
                addressObj.currency, addressObj.addressIndex, addressObj.type
            )
        } else {
            addressObj.path
        }
    }

    /**
     * Blocks the calling thread while it looks up the stored address; the key is derived from that
     * record's currency, index and type, so null comes back for an unknown address.
     */
    open fun getPrivateKey(
        currency: String, addressIndex: Int = 0, address: String? = null
    ): String? {
        val addressObj = runBlocking {
            addressService.getAddress(address)
        }
        if(addressObj == null) return null
        localConfigService.localConfig?.keyStore
        return GoCoinHelper.getPrivateKeyByKeyStore(
            addressObj.currency, addressObj.addressIndex, addressObj.type
        )
    }

    /**
     * Writes a row only while the table is empty, so the first UUID stays until resetWallet clears
     * the table.
     */
    fun setDeviceInfo(uuid: String) {
        val deviceInfoDao: Dao<DeviceInfo, *> =
            DaoManager.createDao(dataService.logDataConnectionSource, DeviceInfo::class.java)
        if (deviceInfoDao.queryForAll().isEmpty()) {
            val deviceInfo = logService.getDeviceInfo()
            deviceInfo.deviceId = uuid
            deviceInfoDao.create(deviceInfo)
        }
    }

    fun connectSocket() {

        // The client is a shared instance; an open connection is left untouched.
        var ws = OkhttpWebSocketClient.get()
        if (ws.isConnected()) return
        log("WalletApplication", "开始连接websocket服务")
        // the listener first: the server's first frame (authentication) may come right on open
        ws.addWebsocketListener(listener)
        // Connects to the socket base URL plus the device id; the lambda builds a ping request
        // with a new id from IdGenerator each time the client calls it.
        ws.connect(
            Api.SOCKET_BASE_URL + localConfigService.deviceId
        ) {
            RequestObj<String>(
                req = "ping", id = IdGenerator.instance.next(), data = null
            )
        }
    }

    val deviceId get() = localConfigService.deviceId

    /**
     * Clears config, address, unspend, key-value and device info tables and drops the cached
     * config, so isRegistered and hasData become false; isInited and isWorking keep their values.
     */
    fun resetWallet() {
        TableUtils.clearTable(coldDataConnectionSource, LocalConfig::class.java)
        TableUtils.clearTable(coldDataConnectionSource, Address::class.java)
        TableUtils.clearTable(coldDataConnectionSource, Unspend::class.java)
        TableUtils.clearTable(dataService.logDataConnectionSource, DeviceInfo::class.java)
        TableUtils.clearTable(coldDataConnectionSource, KeyValueData::class.java)
        localConfigService.localConfig = null
        onReset()
    }

    fun getDevicePubKey(): String {
        return localConfigService.pubKey
    }

    /**
     * Unlike the two-argument version, this only checks the code and generates no key.
     */
    fun checkGoogleCode(code: String): Boolean {
        return localConfigService.checkGoogleCode(code)
    }

    suspend fun checkAddress(result: String?): Address? {
        return addressService.getAddress(result)
    }

    fun getAddressByKey(key: String, limit: Long = 10): List<Address> {
        return addressService.getAddressByKey(key, limit)
    }

    /**
     * Reuses the same URL rule as connectSocket: socket base URL plus device id.
     */
    fun reconnect() {
        OkhttpWebSocketClient.get().reconnect(Api.SOCKET_BASE_URL + localConfigService.deviceId)
    }

    /**
     * Legacy wallets re-encrypt the keyStore from the old to the new password; others must pass
     * checkPasswd and keep their keyStore. Any exception, including a missing config or keyStore,
     * prints the trace and gives false with nothing saved.
     */
    fun changePassword(oldpwd: String, newPwd: String): Boolean {
        return try {
            val keyStore = if (localConfigService.isLegacyWallet) {
                GoCoinHelper.changePassword(
                    localConfigService.localConfig!!.keyStore!!, oldpwd, newPwd
                )
            } else {
                if (!localConfigService.checkPasswd(oldpwd)) return false
                localConfigService.localConfig!!.keyStore!!
            }
            localConfigService.userPassword = newPwd
            localConfigService.localConfig!!.keyStore = keyStore
            localConfigService.saveConfig()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    }


    /**
     * Does nothing when the subclass has no restore service; progress goes only to callback.
     */
    fun startRestoreWallet(mnemonicCode: String?, callback: (WalletRestoreStep) -> Unit) {
        walletRestoreService?.startRestore(mnemonicCode, callback)
    }

    /**
     * Legacy wallets re-derive the key from the address path and return it only when the derived
     * address matches; other wallets decrypt the key stored with the address. Unknown addresses
     * give null in both cases.
     */
    open fun getAddressPrivateKey(address: String?): String? {
        return if (localConfigService.isLegacyWallet) {
            val addressObj = runBlocking {
                addressService.getAddress(address)
            }
            if(addressObj == null) return null
            val addressPathFor = addressObj.takeIf { !it.path.isNullOrEmpty() }?.path
                ?: GoCoinHelper.getAddressFullPath(
                    addressObj.currency, addressObj.addressIndex, addressObj.type
                ).also {
                    linfo("WalletApplication", "addressPathFor:${address} is $it")
                }
            // ADA is derived through createAddress with the record's index as both range ends, and
            // the first entry is taken; an empty result leaves addrObj null.
            val addrObj = if (addressObj.currency == "ADA") {
                GoCoinHelper.createAddress(
                    addressObj.currency,
                    addressObj.type,
                    addressObj.addressIndex,
                    addressObj.addressIndex
                ).takeIf { it.isNotEmpty() }?.get(0)
            } else {
                // The path is never null here, since the fallback above supplies one when the
                // stored path is empty.
                var obj = GoCoinHelper.getPrivateKey(addressObj.currency, addressPathFor!!, isDebug)
                if (obj.address != address) {
                    linfo("WalletApplication", "address=${address} getAddressPrivateKey 错误 addrObj=${obj.toJson()}，将和tokenList地址做校验")
                    // When the derived address differs, each token currency of the coin, or the
                    // coin itself when it has none, is tried on the same path until one yields the
                    // requested address.
                    val excutedCurrencyList = GoCoinHelper.getTokenCoin(addressObj.currency) ?: listOf(addressObj.currency)
                    for (tokenCurrency in excutedCurrencyList) {
                        val addrObjTmp = GoCoinHelper.getPrivateKey(tokenCurrency, addressPathFor, isDebug)
                        if (addrObjTmp.address == address) {
                            obj = addrObjTmp
                            break
                        }
                    }
                }
                linfo(
                    "WalletApplication",
                    "addressPathFor:${address} is ${addressPathFor},currency=${addressObj.currency} originalPath=${addressObj.path},type is ${addressObj.type},addrObj(address:${obj.address},path:${obj.path})"
                )
                obj
            }
            // EOS is matched against the stored record's address; every other coin must match the
            // requested address, and a mismatch gives null.
            if (addressObj.currency == "EOS" && addressObj.address == addrObj?.address) {
                addrObj!!.privateKey
            } else if (addrObj?.address == address) {
                addrObj!!.privateKey
            } else {
                linfo("WalletApplication", "addressPathFor:${address}  未获取对应的私钥")
                null
            }
        } else {
            // The stored key must be present; a null privateKey throws through the non-null
            // assertion.
            val addressObj = runBlocking {
                addressService.getAddress(address)
            }
            if(addressObj == null) return null
            localConfigService.decryptByPrivateKey(addressObj.privateKey!!)
        }
    }

    /**
     * Works only in debug mode; otherwise returns false without deleting. Deletion failures are
     * logged and give false.
     */
    fun resetXlmTestnetData(): Boolean {
        if (!isDebug) {
            return false
        }
        return try {
            recordService.deleteAllRecords("XLM")
            true
        } catch (e: Exception) {
            lwarn("WalletApplication", "重置XLM测试网数据失败")
            lwarn("WalletApplication", e.stackTraceToString())
            false
        }
    }

    /**
     * Kind of wallet a subclass reports through walletType.
     */
    enum class WalletType {
        DISPATCHING, COLLECTING,
    }
}
