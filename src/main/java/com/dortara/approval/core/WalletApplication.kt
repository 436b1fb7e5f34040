/*
 * Sets up the dispatching wallet application as one process-wide object. It gives the base
 * application its controllers, services, per-currency transaction builders and the lifecycle hooks
 * the base class calls. onInit prepares the cold and hot databases before it starts order status
 * checking, and onChecked reloads the review public keys into Constants.localReviewPubkeys. Some
 * services are lazy and built once, while the build order controller, socket controller, archive
 * service and coin configuration list are rebuilt on every access. runBlocking lets synchronous
 * callers reach the suspend address and unspent lookups, and onReset empties matching tables in
 * the hot, cold and log databases.
 */
package com.dortara.approval.core

import com.dortara.approval.core.controller.DispatchBuildOrderController
import com.dortara.approval.core.controller.SocketMessageController
import com.dortara.approval.core.db.ColdDatabase
import com.dortara.approval.core.db.HotDatabase
import com.dortara.approval.core.db.LocalPublicKey
import com.dortara.approval.core.db.LocalWithdrawRecord
import com.dortara.approval.core.db.TransactionBuildRecord
import com.dortara.approval.core.services.Brc20InscriptionService
import com.dortara.approval.core.services.DataArchiveServiceImpl
import com.dortara.approval.core.services.OrderStatusCheckService
import com.dortara.approval.core.services.RecordService
import com.dortara.approval.core.services.ResourceDelegateService
import com.dortara.approval.core.services.newtx.DispatchAlgoBuildTransaction
import com.dortara.approval.core.services.newtx.DispatchDotBuildTransaction
import com.dortara.approval.core.services.newtx.DispatchEosBuildTransaction
import com.dortara.approval.core.services.newtx.DispatchFilBuildTransaction
import com.dortara.approval.core.services.newtx.DispatchJettonBuildTransaction
import com.dortara.approval.core.services.newtx.DispatchNearBuildTransaction
import com.dortara.approval.core.services.newtx.DispatchSolBuildTransaction
import com.dortara.approval.core.services.newtx.DispatchSplBuildTransaction
import com.dortara.approval.core.services.newtx.DispatchTonBuildTransaction
import com.dortara.approval.core.services.newtx.DispatchTrc20BuildTransaction
import com.dortara.approval.core.services.newtx.DispatchTrxBuildTransaction
import com.dortara.approval.core.services.newtx.DispatchXlmBuildTransaction
import com.dortara.approval.core.services.newtx.DispatchXrpBuildTransaction
import com.dortara.approval.core.services.newtx.DispatchXymBuildTransaction
import com.dortara.approval.core.services.newtx.DispatchXymTokenBuildTransaction
import com.dortara.approval.core.services.newtx.bitcoin.DispatchAdaBuildTransaction
import com.dortara.approval.core.services.newtx.bitcoin.DispatchBchBuildTransaction
import com.dortara.approval.core.services.newtx.bitcoin.DispatchBsvBuildTransaction
import com.dortara.approval.core.services.newtx.bitcoin.DispatchBtcBuildTransaction
import com.dortara.approval.core.services.newtx.bitcoin.DispatchDashBuildTransaction
import com.dortara.approval.core.services.newtx.bitcoin.DispatchDogeBuildTransaction
import com.dortara.approval.core.services.newtx.bitcoin.DispatchLtcBuildTransaction
import com.dortara.approval.core.services.newtx.bitcoin.DispatchOmniBuildTransaction
import com.dortara.approval.core.services.newtx.bitcoin.DispatchZecBuildTransaction
import com.dortara.approval.core.services.newtx.cosmos.DispatchAtomBuildTransaction
import com.dortara.approval.core.services.newtx.cosmos.DispatchLuncBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchAbBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchAbErc20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchAmbBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchAmbErc20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchArb1BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchArb1Erc20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchAvaxcBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchAvaxcErc20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchBaseBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchBaseErc20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchBep20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchBnbBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchBoneBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchBoneErc20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchBorBrc20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchBorBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchElyBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchElyErc20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchErc20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchEtcBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchEthBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchEthwBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchFtmBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchFtmErc20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchHrc20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchHtBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchKip20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchMatchBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchMatchErc20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchMaticBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchMaticErc20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchMerlBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchMerlErc20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchOktBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchOptBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchOptErc20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchSonicBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchSonicErc20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchWrc20BuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchWyzBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchXdaiBuildTransaction
import com.dortara.approval.core.services.newtx.ethereum.DispatchXdaiErc20BuildTransaction
import com.dortara.approval.core.utils.Constants
import com.dortara.common.AbsWalletApplication
import com.dortara.common.colName
import com.dortara.common.linfo
import com.dortara.common.toJson
import com.dortara.common.controllers.BaseSocketMessageController
import com.dortara.common.controllers.BuildOrderController
import com.dortara.common.db.Address
import com.dortara.common.db.AddressDao
import com.dortara.common.db.LocalConfig
import com.dortara.common.db.Transaction
import com.dortara.common.db.Unspend
import com.dortara.common.domain.GoCoinConfiguration
import com.dortara.common.log.AddressWithFlag
import com.dortara.common.log.DeviceInfo
import com.dortara.common.net.websocket.AuthResult
import com.dortara.common.services.AbsWalletRestoreService
import com.dortara.common.services.DataArchiveService
import com.dortara.common.utils.ReflectUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.table.TableUtils
import kotlinx.coroutines.runBlocking

/**
 * The private constructor means the companion's INSTANCE is the only place in this class that
 * creates the object, so every reference to INSTANCE inside it points to this same object once
 * startup has finished.
 */
class WalletApplication private constructor() : AbsWalletApplication() {

    /**
     * A new controller is built on every call, not cached. The same holds for
     * dataArchiveService and socketController below.
     */
    override fun getBuildOrderController(): BuildOrderController =
        DispatchBuildOrderController(
            this, transactionBuildPeriodTime
        )
    override val dataArchiveService: DataArchiveService
        get() = DataArchiveServiceImpl()

    /**
     * The lazy delegate delays creating RecordService until its first use, which comes after
     * INSTANCE has been assigned, and then reuses that one instance. The lazy services below work
     * the same way.
     */
    override val recordService by lazy { RecordService(INSTANCE) }

    /**
     * This property is not an override, so the base class does not reach it. onInit is the first
     * place in the shown code to touch it, which creates the service and calls start() on it.
     */
    val orderStatusCheckService by lazy { OrderStatusCheckService(INSTANCE) }

    override val resourceDelegateService by lazy { ResourceDelegateService(INSTANCE) }

    /**
     * This passes this instead of INSTANCE, but with the singleton constructor both refer to the
     * same object.
     */
    override val brc20InscriptionService by lazy { Brc20InscriptionService(this) }

    override var syncBroadCast:Boolean = true

    companion object {
        private const val TAG = "WalletApplication"
        /**
         * SYNCHRONIZED mode means that when several threads ask for INSTANCE at the same moment,
         * only one WalletApplication is built and all of them get that same object.
         */
        val INSTANCE by lazy (mode = LazyThreadSafetyMode.SYNCHRONIZED){
            WalletApplication()
        }
    }


    /**
     * The hook runs only for its side effect of refilling Constants.localReviewPubkeys. The list
     * of records it returns is thrown away.
     */
    override fun onChecked() {
        getLocalPublicKeys()

    }


    // Loads the active public key records (status 1) and refreshes the cached review public keys from them
    fun getLocalPublicKeys(): List<LocalPublicKey> {
        // A new DAO is made over the hot database on every call, so this method reads the current
        // table contents each time instead of a cached copy.
        val localNodeDao =
            DaoManager.createDao(INSTANCE.hotDataConnectionSource, LocalPublicKey::class.java);
        // The column name comes from the status property through ReflectUtils instead of a literal
        // string, so renaming the column mapping does not quietly break this filter. Only rows
        // whose status equals 1 come back.
        val localConfigList =
            localNodeDao.queryForEq(
                ReflectUtils.getColumnName(
                    LocalPublicKey::class.java,
                    LocalPublicKey::status
                ), 1
            );
        // The anonymous TypeToken subclass keeps the full generic type List<HashMap<String,
        // String>>, which Gson needs to build typed maps despite type erasure.
        val listType = object : TypeToken<List<HashMap<String, String>>>() {}.type
        try {
            // Clearing the list first means repeated calls replace the keys instead of appending
            // duplicates. Because the clear is inside the try block, a later failure leaves the
            // list holding only the records parsed before that failure.
            Constants.localReviewPubkeys.clear()
            for (k in localConfigList) {
                // Each record's publicKeys must be a JSON array of string-to-string objects. For
                // example, a value holding two objects adds two maps. If the value is malformed
                // JSON or null, an exception is thrown (a null result fails the non-null List
                // assignment). The empty catch below swallows it and stops the loop at that
                // record.
                val subRS: List<HashMap<String, String>> = Gson().fromJson(k.publicKeys, listType)
                Constants.localReviewPubkeys.addAll(subRS)
            }

        } catch (e: Exception) {
        }

        // All matching records are returned, even ones whose keys failed to parse, because the
        // returned list comes from the query and not from what was parsed.
        return localConfigList
    }

    fun getAddresses(): List<Address> {
        return addressService.feeAddressList
    }


    fun getAddressesByPage(currency: String, limit: Int, pageIndex: Int): List<Address> {
        // A new AddressDao over the hot database is built on each call. The currency, limit and
        // pageIndex values go straight to its getAddressesByPage without any checks here.
        return AddressDao(this, hotDataConnectionSource)
            .getAddressesByPage(currency, limit, pageIndex)
    }

    fun getAllCurrencies(): List<AddressWithFlag> {
        // The lazily created recordService is handed to the address service, so calling this first
        // also creates RecordService.
        return addressService.getExistCurrenciesAddress(recordService)
    }

    /**
     * status is the last parameter and a vararg. To give statuses positionally, every earlier
     * argument has to be written out. Otherwise the earlier defaults can only be kept by naming
     * the arguments.
     */
    fun getTransactionHistory(
        address: String,
        flag: String? = null,
        pageIndex: Int = 0,
        pageSize: Int = 20,
        offset: Int = 0,
        vararg status: Int
    ): List<TransactionBuildRecord> {
        // The spread operator passes the status array on as a vararg. When no statuses are given,
        // an empty array is forwarded.
        return recordService.getTransactionHistory(address, flag, pageIndex, pageSize, offset, *status)
    }

    override val socketController: BaseSocketMessageController
        get() = SocketMessageController(this.localConfigService)

    /**
     * The currency and addressIndex arguments are not used. The key is derived from the stored
     * address's own currency, addressIndex and type, so a mismatched currency argument still
     * returns the key for the address that was looked up.
     */
    override fun getPrivateKey(currency: String, addressIndex: Int, address: String?): String? {
        // runBlocking blocks the calling thread until the suspend lookup finishes, so this method
        // should not be called from a thread that must stay responsive.
        val fromAddress = runBlocking {
             this@WalletApplication.addressService.getAddress(address)
        }
        // A null result means no stored address matched, and no key lookup is tried.
        if (fromAddress == null) return null

        return GoCoinHelper.getPrivateKeyByKeyStore(
            fromAddress.currency,
            fromAddress.addressIndex,
            fromAddress.type
        )
    }

    /**
     * clearTable deletes rows but keeps each table's schema. The calls are not wrapped in a
     * transaction, so an exception partway through leaves the earlier tables empty and the later
     * ones untouched.
     */
    override fun onReset() {
        TableUtils.clearTable(hotDataConnectionSource, LocalConfig::class.java)
        TableUtils.clearTable(hotDataConnectionSource, Address::class.java)
        TableUtils.clearTable(hotDataConnectionSource, TransactionBuildRecord::class.java)
        TableUtils.clearTable(hotDataConnectionSource, LocalWithdrawRecord::class.java)
        TableUtils.clearTable(hotDataConnectionSource, Unspend::class.java)
        TableUtils.clearTable(hotDataConnectionSource, LocalPublicKey::class.java)
        TableUtils.clearTable(coldDataConnectionSource, LocalConfig::class.java)
        TableUtils.clearTable(coldDataConnectionSource, Address::class.java)
        TableUtils.clearTable(coldDataConnectionSource, TransactionBuildRecord::class.java)
        TableUtils.clearTable(coldDataConnectionSource, LocalWithdrawRecord::class.java)
        TableUtils.clearTable(coldDataConnectionSource, Unspend::class.java)
        TableUtils.clearTable(coldDataConnectionSource, LocalPublicKey::class.java)
        // Only DeviceInfo is cleared in the log database. All other tables there keep their rows.
        TableUtils.clearTable(dataService.logDataConnectionSource, DeviceInfo::class.java)
    }

    /**
     * The order matters. Both databases are initialised before the status checker starts, and
     * logRecord queries the hot TransactionBuildRecord table, so it must come after HotDatabase
     * has run.
     */
    override fun onInit() {
        ColdDatabase().initDatabase(coldDataConnectionSource)
        HotDatabase().initDatabase(hotDataConnectionSource)
        orderStatusCheckService.start()
        logRecord()
    }

    /**
     * This queries the hot TransactionBuildRecord table for three fixed recordId values and logs
     * any matching rows as JSON. If none match, an empty JSON list is logged.
     */
    private fun logRecord() {
        linfo(
            "logRecord", DaoManager.createDao(
                hotDataConnectionSource,
                TransactionBuildRecord::class.java
            ).queryBuilder()
                .where()
                .`in`(
                    TransactionBuildRecord::recordId.colName,
                    "4616749990025217", "4616757362663425", "4620178766232577"
                )
                .query().toJson()
        )
    }

    override fun onAuthResult(authResult: AuthResult) {
    }


    /**
     * runBlocking waits for the suspend unspent lookup on the caller's thread. The result is a
     * pair whose first value holds error text and whose second value holds the unspent data.
     */
    override fun getUnspend(transaction: Transaction): String? {
        val pair = runBlocking {
            unspentService.getUnspent(transaction)
        }
        // A non-empty first value is an error message: record it and return no unspent data
        if (pair.first?.isNotEmpty() == true) {
            // The non-null assertion does not throw here, because the check just above has already
            // shown that first is non-null and not empty.
            recordService.updateErrorLog(pair.first!!, transaction)
            // The error path returns an empty string instead of null. For example, ("", data)
            // returns data, while ("some error", data) records the error and returns "".
            return ""
        }
        // A null or empty first value falls through to here, and second is returned as it is,
        // which may itself be null.
        return pair.second

    }

    override fun getChangeAddress(transaction: Transaction): String {
        // Change always goes back to the sending address. The non-null assertion throws a
        // NullPointerException when the transaction has no sourceAddress.
        return transaction.sourceAddress!!
    }

    override fun onDeviceAuthed() {

    }

    override fun onPasswordCorrect() {

    }

    /**
     * The getter builds a new list with new builder instances on every read. Callers that read it
     * twice get separate objects, and every builder is bound to this application.
     */
    override val coinConfigList: List<GoCoinConfiguration>
        get() {
            val goCoinConfigurations = mutableListOf(
                GoCoinConfiguration("BTC").apply {
                    // this@WalletApplication is needed because inside apply the plain this refers
                    // to the GoCoinConfiguration being set up, not the application.
                    transactionBuilder = DispatchBtcBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("LTC").apply {
                    transactionBuilder = DispatchLtcBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("DOGE").apply {
                    transactionBuilder = DispatchDogeBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("DASH").apply {
                    transactionBuilder = DispatchDashBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("BCH").apply {
                    transactionBuilder = DispatchBchBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("ZEC").apply {
                    transactionBuilder = DispatchZecBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("BSV").apply {
                    transactionBuilder = DispatchBsvBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("ADA", pathChange = "1").apply {
                    transactionBuilder = DispatchAdaBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("OMNI").apply {
                    transactionBuilder = DispatchOmniBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("ETH").apply {
                    transactionBuilder = DispatchEthBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("ERC20").apply {
                    transactionBuilder = DispatchErc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("XDAI").apply {
                    transactionBuilder = DispatchXdaiBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("XDAI_ERC20").apply {
                    transactionBuilder = DispatchXdaiErc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("ARB1").apply {
                    transactionBuilder = DispatchArb1BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("ARB1_ERC20").apply {
                    transactionBuilder = DispatchArb1Erc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("OPT").apply {
                    transactionBuilder = DispatchOptBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("OPT_ERC20").apply {
                    transactionBuilder = DispatchOptErc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("BNB").apply {
                    transactionBuilder = DispatchBnbBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("BEP20").apply {
                    transactionBuilder = DispatchBep20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("XRP").apply {
                    transactionBuilder = DispatchXrpBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("HT").apply {
                    transactionBuilder = DispatchHtBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("HRC20").apply {
                    transactionBuilder = DispatchHrc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("OKT").apply {
                    transactionBuilder = DispatchOktBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("KIP20").apply {
                    transactionBuilder = DispatchKip20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("FTM").apply {
                    transactionBuilder = DispatchFtmBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("FTM_ERC20").apply {
                    transactionBuilder = DispatchFtmErc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("MATIC").apply {
                    transactionBuilder = DispatchMaticBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("MATIC_ERC20").apply {
                    transactionBuilder = DispatchMaticErc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("ETC").apply {
                    transactionBuilder = DispatchEtcBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("ETHW").apply {
                    transactionBuilder = DispatchEthwBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("AVAXC").apply {
                    transactionBuilder = DispatchAvaxcBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("AVAXC_ERC20").apply {
                    transactionBuilder = DispatchAvaxcErc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("BONE").apply {
                    transactionBuilder = DispatchBoneBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("BONE_ERC20").apply {
                    transactionBuilder = DispatchBoneErc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("BASE").apply {
                    transactionBuilder = DispatchBaseBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("BASE_ERC20").apply {
                    transactionBuilder = DispatchBaseErc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("MERL").apply {
                    transactionBuilder = DispatchMerlBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("MERL_ERC20").apply {
                    transactionBuilder = DispatchMerlErc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("AMB").apply {
                    transactionBuilder = DispatchAmbBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("AMB_ERC20").apply {
                    transactionBuilder = DispatchAmbErc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("BOR").apply {
                    transactionBuilder = DispatchBorBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("BOR_BRC20").apply {
                    transactionBuilder = DispatchBorBrc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("MATCH").apply {
                    transactionBuilder = DispatchMatchBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("MATCH_ERC20").apply {
                    transactionBuilder = DispatchMatchErc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("WYZ").apply {
                    transactionBuilder = DispatchWyzBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("WRC20").apply {
                    transactionBuilder = DispatchWrc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("SONIC").apply {
                    transactionBuilder = DispatchSonicBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("SONIC_ERC20").apply {
                    transactionBuilder = DispatchSonicErc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("AB").apply {
                    transactionBuilder = DispatchAbBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("AB_ERC20").apply {
                    transactionBuilder = DispatchAbErc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("ELY").apply {
                    transactionBuilder = DispatchElyBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("ELY_ERC20").apply {
                    transactionBuilder = DispatchElyErc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("SOL").apply {
                    transactionBuilder = DispatchSolBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("SPL").apply {
                    transactionBuilder = DispatchSplBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("ALGO").apply {
                    transactionBuilder = DispatchAlgoBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("ATOM").apply {
                    transactionBuilder = DispatchAtomBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("FIL").apply {
                    transactionBuilder = DispatchFilBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("NEAR").apply {
                    transactionBuilder = DispatchNearBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("XLM", pathChange = "1").apply {
                    transactionBuilder = DispatchXlmBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("EOS").apply {
                    transactionBuilder = DispatchEosBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("DOT").apply {
                    transactionBuilder = DispatchDotBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("TRX").apply {
                    transactionBuilder = DispatchTrxBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("TRC20").apply {
                    transactionBuilder = DispatchTrc20BuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("XYM").apply {
                    transactionBuilder = DispatchXymBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("XYM_TOKEN").apply {
                    transactionBuilder = DispatchXymTokenBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("LUNC").apply {
                    transactionBuilder = DispatchLuncBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("TON").apply {
                    transactionBuilder = DispatchTonBuildTransaction(this@WalletApplication)
                },
                GoCoinConfiguration("JETTON").apply {
                    transactionBuilder = DispatchJettonBuildTransaction(this@WalletApplication)
                },
            )

            // BRC20 stays only on the listed debug device
            if (isDebug) {
                // On a debug build, BRC20 entries are removed unless deviceId equals this exact
                // value. "REMOVED BRC20" is printed whenever the removal runs, whether or not any
                // entry matched.
                if (deviceId != "F3CB4BB6-41C8-44E6-A0A1-0A0BD02D7F29") {
                    goCoinConfigurations.removeIf { it.currency == "BRC20" }
                    println("REMOVED BRC20")
                }
            } else {
                // On a build that is not debug, removal of BRC20 entries runs for every device,
                // with no deviceId check.
                goCoinConfigurations.removeIf { it.currency == "BRC20" }
                println("REMOVED BRC20")
            }
            // The mutable list is returned typed as List<GoCoinConfiguration>, so callers get a
            // read-only view of a list built fresh for this call.
            return goCoinConfigurations
        }
    /**
     * This wallet type provides no restore service, so the base class sees null here.
     */
    override val walletRestoreService: AbsWalletRestoreService? = null

    /**
     * The getter returns the same constant every time, marking this application as the DISPATCHING
     * kind.
     */
    override val walletType: AbsWalletApplication.WalletType
        get() = AbsWalletApplication.WalletType.DISPATCHING

    /**
     * This value is handed to DispatchBuildOrderController each time getBuildOrderController() is called.
     * It is assigned by this class's constructor, so a read during the base class constructor
     * would see 0L.
     */
    override val transactionBuildPeriodTime = 15000L


}
