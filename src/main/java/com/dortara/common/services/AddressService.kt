package com.dortara.common.services

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Address
import com.dortara.common.exception.ServerAddressException
import com.dortara.common.exception.ServerHasMoreAddressException
import com.dortara.common.linfo
import com.dortara.common.log.AddressWithFlag
import com.dortara.common.lwarn
import com.dortara.common.net.ApiService
import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsAddress
import com.dortara.common.net.ParamsEosChangePk
import com.dortara.common.net.ParamsGetEosAccount
import com.dortara.common.net.ParamsGetSupportCurrency
import com.dortara.common.net.SubmitImportAddressResult
import com.dortara.common.net.SupportCurrency
import com.dortara.common.toJson
import com.dortara.common.utils.CoroutineUtils
import com.dortara.common.utils.WalletProxy
import com.dortara.common.utils.WalletResult
import com.dortara.common.utils.bip44.GoCoinHelper
import com.dortara.common.utils.cypto.RSASignature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * The wallet's addresses: the fee (sender) addresses kept in the hot database, their sync with the
 * server, and the wallet result (mnemonic, keystore, index-0 addresses) of a legacy wallet.
 */
class AddressService(walletApplication: AbsWalletApplication) : BaseService(walletApplication) {

    private val TAG = "AddressService"

    private val feeAddressDao by lazy(FeeAddressDaoFactory(walletApplication))
    private val hotAddressDao by lazy(HotAddressDaoFactory(walletApplication))
    private val coldAddressDao by lazy(ColdAddressDaoFactory(walletApplication))

    private var walletResult: WalletResult? = null

    /**
     * The shared, cached list of the AddressDao: clearing it makes the next read reload it.
     */
    val feeAddressList: MutableList<Address>
        get() = feeAddressDao.feeAddressList

    /**
     * Reading it asks the server for the account of every EOS fee address that has none yet, then
     * gives the first known account (null when there is none).
     */
    val eosAccount: String?
        get() = runBlocking { requestEosAccount() }

    /**
     * A new wallet (no keystore stored yet) is created with the user's password; otherwise the
     * stored keystore is restored. Either way the addresses are those of index 0.
     */
    fun initWalletResult() {
        val password = walletApplication.localConfigService.userPassword!!
        val keyStore = walletApplication.localConfigService.localConfig?.keyStore
        walletResult = if (keyStore.isNullOrEmpty()) {
            WalletProxy.createWallet(password, 0)
        } else {
            WalletProxy.restoreWallet(password, keyStore, 0)
        }
    }

    fun getWalletResult(): WalletResult {
        if (walletResult == null) initWalletResult()
        return walletResult!!
    }

    /**
     * True when the words typed back are the mnemonic of the wallet result.
     */
    fun checkMnemonicCode(mnemonicCode: String): Boolean {
        return getWalletResult().mnemonicCode == mnemonicCode
    }

    /**
     * Looks the address (or receive address) up in the hot database, then in the cold one.
     */
    suspend fun getAddress(address: String?): Address? {
        if (address.isNullOrEmpty()) return null
        return withContext(CoroutineUtils.DISPATCHER_OTHER_IO) {
            hotAddressDao.getAddressDetail(address) ?: coldAddressDao.getAddressDetail(address)
        }
    }

    /**
     * Live addresses containing key, at most limit of them.
     */
    fun getAddressByKey(key: String, limit: Long): List<Address> {
        return hotAddressDao.getNormalAddress(null, null, key, limit, 0, 0)
    }

    /**
     * The fee addresses with their flag, accuracy and name where the record service knows them.
     */
    fun getExistCurrenciesAddress(recordService: IRecordService): List<AddressWithFlag> {
        val addresses = feeAddressList.toList().sortedBy(addressIndexProperty)
        val infos = recordService.getCurrencyAddressInfo(addresses.map(addressKeyProperty).toMutableList())
        return addresses.map { address ->
            infos.firstOrNull { it.address == address.address && it.currency == address.currency }
                ?: AddressWithFlag().copyFromAddress(address)
        }
    }

    /**
     * ERC721/ERC1155 addresses are the address of an EVM currency of the wallet: each one found
     * among the local fee addresses maps the NFT currency to that currency for the wallet SDK.
     */
    fun mapCurrencies(addresses: List<Address>) {
        val nftAddresses = addresses.filter(MapCurrenciesFilter)
        if (nftAddresses.isEmpty()) return
        val localAddresses = feeAddressList.toList()
        // local addresses the server knows come first
        val candidates = localAddresses.filter(ServerAddressFilter(addresses)) + localAddresses
        nftAddresses.forEach { nft ->
            candidates.firstOrNull {
                !MapCurrenciesFilter(it) && it.address.equals(nft.address, true)
            }?.let {
                linfo(TAG, "map ${nft.currency} to ${it.currency}")
                GoCoinHelper.updateCurrencyMap(nft.currency, it.currency)
            }
        }
    }

    /**
     * The fee address of currency at index: the stored one, or else one derived from the wallet
     * (legacy wallets only) and saved. Null when neither is possible.
     */
    fun supplementAddress(currency: String, index: Long): Address? {
        feeAddressDao.getFeeAddress(currency, index)?.let { return it }
        val address = deriveFeeAddress(currency, index) ?: return null
        saveFeeAddresses(listOf(address))
        return address
    }

    /**
     * Adds the fee addresses of currency and its tokens at addrIndex and reports them to the
     * server; a new EOS key is also reported as the account's changed public key.
     */
    fun addFeeAddress(currency: String, addrIndex: Long) {
        val currencies = GoCoinHelper.getTokenCoin(currency)?.takeIf { it.isNotEmpty() } ?: listOf(currency)
        val added = currencies.filter { feeAddressDao.getFeeAddress(it, addrIndex) == null }
            .mapNotNull { supplementAddress(it, addrIndex) }
        if (added.isEmpty()) return
        CoroutineScope(CoroutineUtils.DISPATCHER_OTHER_IO).launch {
            try {
                submitAddresses(added)
                added.filter(ChangeEosPubKeyFilter).forEach {
                    ApiService.rpc.eosPkChange(
                        Params(ParamsEosChangePk(walletApplication.deviceId!!, it.address, it.sign, it.addressIndex))
                    )
                }
                requestEosAccount()
            } catch (e: Exception) {
                lwarn(TAG, "addFeeAddress $currency $addrIndex: ${e.stackTraceToString()}")
            }
        }
    }

    /**
     * BSV addresses stored in the cash form are rewritten in the legacy form.
     */
    fun fixBsvAddress() {
        CoroutineScope(CoroutineUtils.DISPATCHER_OTHER_IO).launch {
            try {
                val fixed = hotAddressDao.getAddressesByCurrency("BSV").filter {
                    val legacy = GoCoinHelper.cashAddressToLegacy(it.address)
                    (legacy.isNotEmpty() && legacy != it.address).also { changed ->
                        if (changed) it.address = legacy
                    }
                }
                if (fixed.isNotEmpty()) {
                    hotAddressDao.updateAddresses(*fixed.toTypedArray())
                    feeAddressList.clear()
                }
            } catch (e: Throwable) {
                lwarn(TAG, "fixBsvAddress: ${e.stackTraceToString()}")
            }
        }
    }

    /**
     * Brings the local fee addresses and the server's list together: server addresses missing
     * locally are derived again (else ServerHasMoreAddressException), configured currencies get a
     * fee address, and local addresses the server lacks are submitted. Shard wallets use their own
     * sync.
     */
    @Throws(ServerAddressException::class, ServerHasMoreAddressException::class)
    suspend fun syncWalletAddress(): Boolean {
        if (walletApplication.localConfigService.isShardWallet) {
            return walletApplication.shardWalletService.shardWalletAddressService.syncWalletAddress(feeAddressDao)
        }
        val deviceUuid = walletApplication.deviceId ?: throw ServerAddressException()

        // BRC20 addresses of the old derivation are dropped locally; the server may still list them
        val oldBrc20Addresses = feeAddressList.filter(OldBrc20AddressFilter).map(addressKeyProperty)
        feeAddressDao.deleteOldBrc20OldAddress()
        feeAddressList.clear()

        val serverResult = ApiService.rpc.getServerWalletAddresses(Params(ParamsGetSupportCurrency(deviceUuid)))
        if (!serverResult.success) throw ServerAddressException()

        // NFT addresses exist only on the server: map them to the local currency they belong to
        mapCurrencies(serverResult.data.map { toAddress(it) }.filter(SyncErcFilter))

        // 服务端有而本地没有的地址
        val missingLocally = serverResult.data
            .filterNot(WalletTypeCurrencyFilter(this))
            .filterNot(OldBrc20CurrencyFilter(oldBrc20Addresses))
            .filterNot(PrivateFeeAddressFilter(this))
        for (serverAddress in missingLocally) {
            val derived = deriveFeeAddress(serverAddress.currency, serverAddress.addrIndex)
            if (derived == null || derived.address != serverAddress.address) {
                val local = feeAddressList.filter(FilterNotFeeAddress3(serverAddress)).map(addressKeyProperty)
                lwarn(TAG, "server address ${serverAddress.currency} ${serverAddress.address} not local, local: $local")
                throw ServerHasMoreAddressException()
            }
            saveFeeAddresses(listOf(derived))
        }

        // 补充本地缺少的币种的矿工费地址
        val localCurrencies = feeAddressList.map { it.currency }
        GoCoinHelper.coinConfigurations.map { it.currency }
            .filter { it !in localCurrencies }
            .forEach { supplementAddress(it, 0) }

        // 上传服务端没有的本地地址
        val notOnServer = feeAddressList.filterNot(PrivateLocalAddressFilter(serverResult))
        if (notOnServer.isNotEmpty()) {
            val result = submitAddresses(notOnServer)
            if (!result.success || !result.data.errorList.isNullOrEmpty() || !result.data.feeAddrErrorList.isNullOrEmpty()) {
                lwarn(TAG, "submit addresses failed: ${result.msg} ${if (result.success) result.data.toJson() else ""}")
                return false
            }
        }

        requestEosAccount()
        if (feeAddressList.any(DotCurrencyFilter)) {
            try {
                DotMetadataCache.getMedadata("DOT")
            } catch (e: Exception) {
                lwarn(TAG, "DOT metadata: ${e.message}")
            }
        }
        return true
    }

    /**
     * Asks the server for the account of each EOS fee address without one and stores it. Gives
     * the first known EOS account, or null.
     */
    suspend fun requestEosAccount(): String? {
        val eosAddresses = feeAddressList.filter(ChangeEosPubKeyFilter)
        val deviceUuid = walletApplication.deviceId
        if (deviceUuid != null) {
            eosAddresses.filter { it.account.isNullOrEmpty() }.forEach { eos ->
                try {
                    val result = ApiService.rpc.getEosAccount(Params(ParamsGetEosAccount(deviceUuid, eos.address)))
                    if (result.success && result.data.account.isNotEmpty()) {
                        eos.account = result.data.account
                        feeAddressDao.updateAddresses(eos)
                    }
                } catch (e: Exception) {
                    lwarn(TAG, "eosAccount ${eos.address}: ${e.message}")
                }
            }
        }
        return eosAddresses.firstOrNull { !it.account.isNullOrEmpty() }?.account
    }

    private suspend fun submitAddresses(addresses: List<Address>): BaseResult<SubmitImportAddressResult> {
        val list = addresses.map {
            SupportCurrency(it.address, it.currency.uppercase(Locale.ROOT), it.addressIndex, it.sign)
        }
        val deviceDetail = try {
            walletApplication.logService.getDeviceInfo().toJson()
        } catch (e: Exception) {
            ""
        }
        return submitLocalAddress(Params(ParamsAddress(list, walletApplication.deviceId!!, deviceDetail)))
    }

    /**
     * Only a legacy wallet (keystore on the device) can derive addresses.
     */
    private fun deriveFeeAddress(currency: String, index: Long): Address? {
        if (!walletApplication.localConfigService.isLegacyWallet) return null
        return try {
            WalletProxy.createAddress(currency, 1, index)?.also {
                it.isFee = 1
                it.sign = RSASignature.signBySHA256WithRSA(
                    it.address, walletApplication.localConfigService.localConfig?.privateKey, "utf-8"
                )
            }
        } catch (e: Throwable) {
            lwarn(TAG, "derive $currency $index: ${e.message}")
            null
        }
    }

    private fun saveFeeAddresses(addresses: List<Address>) {
        feeAddressDao.saveAddresses(addresses)
        feeAddressList.clear()
    }

    private fun toAddress(serverAddress: SupportCurrency) = Address().apply {
        address = serverAddress.address
        currency = serverAddress.currency
        addressIndex = serverAddress.addrIndex
    }
}
