/*
 * Wraps the WalletSdk wallet library in a singleton that also holds shared mutable settings: the
 * supported coin configurations, a currency-name remapping table and a debug flag. The wallet
 * entry points (create, restore, restoreWallet, createWalletByMnemonic) first load key material
 * into WalletSdk. They then call createAddresses, which walks every configured coin and asks
 * WalletSdk for one address per coin at the requested index. Most other methods forward to
 * WalletSdk, often translating the currency through getCurrency, copying app UTXO and receiver
 * types into library types, or parsing the library's JSON results with Gson. coinConfigurations
 * must be filled before the address and path methods are used: with an empty list those methods
 * return empty results or throw.
 */
package com.dortara.common.utils.bip44

import com.dortara.common.gson
import com.dortara.common.linfo
import com.dortara.common.toJson
import com.dortara.common.db.Unspend
import com.dortara.common.domain.GoCoinConfiguration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.math.BigDecimal
import java.util.Locale

import org.apache.commons.codec.binary.Base32
import org.bouncycastle.util.encoders.Hex
import org.web3j.crypto.Wallet
import org.web3j.crypto.WalletFile
import org.web3j.protocol.ObjectMapperFactory

import wallet.common.util.KeystoreUtils
import wallet.domain.BtcReceiver
import wallet.domain.UnspentOutputs
import wallet.domain.WalletAddress
import wallet.domain.WalletContent
import wallet.proxy.WalletSdk
import wallet.proxy.libobj.AdaDecode
import wallet.proxy.libobj.AdaTxParams
import wallet.proxy.libobj.BtcTxParams
import wallet.proxy.libobj.Receiver
import wallet.proxy.libobj.Trc20TxParams
import wallet.proxy.libobj.TrxTxParams
import wallet.proxy.libobj.TxParams
import wallet.proxy.libobj.Unspent

object GoCoinHelper {

    /**
     * Passed as the debug argument to generateAddress, getCurrencyPath and
     * getPathWithIndexPlaceHolder, so one global setting affects every address and path derived
     * here.
     */
    var isDebug = false

    /**
     * The order of this list sets the order of addresses returned by createAddresses.
     * createAddress, getAddressFullPath and getPathWithPlaceHolder look coins up
     * case-insensitively, but getPrivateKeyByKeyStore and getTokenCoin compare names exactly.
     */
    var coinConfigurations = mutableListOf<GoCoinConfiguration>()
    var currencyMap = hashMapOf<String, String>() //firstCurrency,secCurrency  first从 coinConfiguration 透传进来，secCurrency为 go-crypto 需要转化的 币别

    /**
     * Generates a new wallet in WalletSdk, then derives one address per configured coin at
     * addresIndex. The keystore and mnemonic are the ones WalletSdk returns. The default
     * changeIndex of 1 makes createAddress pick each coin's feeChange.
     */
    fun create(password: String, addresIndex: Long = 0, changeIndex: Int = 1): WalletContent {
        val walletContent = WalletSdk.createWallet(password)
        val keyStore = walletContent.keyStore
        val mnemonicCode = walletContent.mnemonicCode
        val list = createAddresses(addresIndex, addresIndex, changeIndex)
        return WalletContent(keyStore, list, mnemonicCode)
    }

    /**
     * Returns the mapped name when an entry exists and is non-empty, otherwise the input
     * unchanged. For example, with the entry X to Y, getCurrency("X") gives "Y" and
     * getCurrency("Z") gives "Z". The key lookup is case-sensitive.
     */
    private fun getCurrency(currency: String) =
        if (currencyMap[currency].isNullOrEmpty()) currency else currencyMap[currency]!!

    fun updateCurrencyMap(currencyKey: String, currencyValue: String) {
        currencyMap[currencyKey] = currencyValue
    }

    /**
     * Callers pass the same value for from and to, and only the first returned address is kept.
     * Coins for which createAddress returns nothing are skipped, so the result can be shorter than
     * coinConfigurations.
     */
    private fun createAddresses(
        fromAddressIndex: Long,
        toAddressIndex: Long,
        changeIndex: Int
    ): MutableList<WalletAddress> {
        val addressList = mutableListOf<WalletAddress>()
        coinConfigurations.forEach { coin ->
            val walletAddress =
                createAddress(coin.currency, changeIndex, fromAddressIndex, toAddressIndex)
            if (!walletAddress.isNullOrEmpty()) {
                // Overwrites the currency reported by the library with the configured name in
                // upper case, so callers see configuration names rather than mapped names.
                walletAddress[0].currency = coin.currency.uppercase(Locale.getDefault())
                addressList.add(walletAddress[0])
            }
        }
        return addressList
    }

    fun createAddress(
        currency: String,
        changeIndex: Int,
        fromAddressIndex: Long,
        toAddressIndex: Long,
        accountIndex: Long = 0
    ): MutableList<WalletAddress> {
        // An unsupported currency is logged and yields an empty list instead of an exception.
        // createAddresses and getPrivateKeyByKeyStore treat that empty list as "no address".
        val coin = coinConfigurations.firstOrNull { it.currency.equals(currency, ignoreCase = true) }
        if (coin == null) {
            linfo("createAddress", "钱包不支持的币种 $currency")
            return mutableListOf()
        }
        linfo("createAddress", "currency=$currency,${coin.pathChange}")
        // Only a changeIndex of 0 selects pathChange; every other value, including the default 1,
        // selects feeChange.
        val addressChangeIndex = if (changeIndex == 0) coin.pathChange else coin.feeChange
        return WalletSdk.generateAddress(
            isDebug,
            getCurrency(currency),
            accountIndex,
            addressChangeIndex.toLong(),
            fromAddressIndex,
            toAddressIndex
        ) as MutableList<WalletAddress>
    }

    /**
     * Loads the keystore into WalletSdk and discards the result. A null keyStore throws
     * NullPointerException before the library is called.
     */
    fun restore(password: String, keyStore: String?) {
        WalletSdk.restoreWallet(keyStore!!, password)
    }

    fun createTemAddresses(): List<WalletAddress> {
        return WalletSdk.createTempWallet()
    }

    /**
     * 还原钱包，生成各币种在 addresIndex 处的地址
     * */
    fun restore(
        password: String,
        keyStore: String?,
        addresIndex: Long,
        changeIndex: Int = 1
    ): WalletContent {
        // Decryption and key loading happen inside WalletSdk. The keystore returned to the caller
        // is the one WalletSdk hands back, not the argument.
        val walletContent = WalletSdk.restoreWallet(keyStore!!, password)
        val newKeyStore = walletContent.keyStore
        val mnemonicCode = walletContent.mnemonicCode
        val list = createAddresses(addresIndex, addresIndex, changeIndex)
        return WalletContent(newKeyStore, list, mnemonicCode)
    }

    /**
     * 还原钱包，生成各币种在 addresIndex 处的地址
     * */
    fun restoreWallet(
        password: String,
        keyStore: String,
        addresIndex: Long,
        changeIndex: Int = 1
    ): WalletContent {
        //1. 从本地数据解密得到助记词
        val mnemonicCode = KeystoreUtils.keystoreToMnemonic(keyStore, password)
        //3. 存储助记词到内存中
        WalletSdk.restoreWalletByMnemonic(mnemonicCode)
        //4. 生成多币种地址
        val list = createAddresses(addresIndex, addresIndex, changeIndex)
        // On this path the mnemonic is decrypted locally and pushed into WalletSdk before
        // createAddresses runs, because address derivation reads the key material from WalletSdk.
        // No new keystore is produced, so the caller's keystore is returned.
        return WalletContent(keyStore, list, mnemonicCode)
    }

    fun createWalletByMnemonic(
        password: String,
        addresIndex: Long = 0L,
        mnemonicCode: String,
        changeIndex: Int = 1
    ): WalletContent {
        val walletContent = WalletSdk.createWalletByMnemonic(mnemonicCode, password)
        val keyStore = walletContent.keyStore
        // Shadows the mnemonicCode parameter, so the returned WalletContent carries the mnemonic
        // as WalletSdk reports it.
        val mnemonicCode = walletContent.mnemonicCode
        val list = createAddresses(addresIndex, addresIndex, changeIndex)
        return WalletContent(keyStore, list, mnemonicCode)
    }

    /**
     * Tries WalletSdk first. Only if that call throws (a null keyStore also throws here) does it
     * try to parse the keystore as a web3j WalletFile and decrypt it. If WalletSdk returns false
     * without throwing, there is no fallback. Every failure ends as false.
     */
    fun checkPassword(password: String?, keyStore: String?): Boolean {
        var isRight = false
        try {
            isRight = WalletSdk.checkKeystorePassword(keyStore!!, password)
        } catch (th: Throwable) {
            th.printStackTrace()
            try {
                val walletFile = ObjectMapperFactory.getObjectMapper(false)
                    .readValue(keyStore, WalletFile::class.java)
                // web3j's Wallet.decrypt throws on a wrong password, which the catch below turns
                // into false. Any successful decrypt counts as a correct password.
                val ecKeyPair = Wallet.decrypt(password, walletFile)
                if (ecKeyPair != null) { //只要可以解析keystore
                    isRight = true
                }
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return isRight
    }

    fun changePassword(keystore: String, password: String?, newPassword: String?): String {
        // The !! operators throw NullPointerException when either password is null. Only the new
        // keystore string is returned.
        return WalletSdk.changePassword(keystore, password!!, newPassword!!).keyStore
    }

    /**
     * Any Throwable from the library is swallowed, so an unknown currency yields an empty string
     * rather than an error.
     */
    fun mapMainCurrency(currency: String): String {
        var chainName = ""
        try {
            chainName = WalletSdk.chainName(getCurrency(currency))
        } catch (th: Throwable) {

        }
        return chainName
    }

    /**
     * Parses the library's JSON string array and keeps only names present in coinConfigurations,
     * matched exactly and in library order. Any parse or library exception returns null, while no
     * matches return an empty list. The currency is not passed through getCurrency here.
     */
    fun getTokenCoin(currency: String): List<String>? {
        try {
            val coinList = WalletSdk.getTokenCoinList(currency)
            val type = object : TypeToken<List<String>>() {}.type
            val coins = gson.fromJson<List<String>>(coinList, type)
            val newParentCoins = mutableListOf<String>()
            for (coin in coins) {
                if (coinConfigurations.map { it.currency }.contains(coin)) {
                    newParentCoins.add(coin)
                }
            }
            return newParentCoins
        } catch (e: Exception) {
            return null
        }
    }

    fun isNft(currency: String): Boolean {
        return WalletSdk.isNft(currency)
    }

    fun isMainCurrency(currency: String): Boolean {
        // Anything the library does not classify as a token counts as a main currency.
        return !WalletSdk.isToken(currency)
    }

    /**
     * 是否使用 UTXO 模型的币种
     * */
    fun isBitcoin(currency: String): Boolean {
        return WalletSdk.isUsingUtxo(currency)
    }

    fun getPrivateKeyByKeyStore(
        currency: String,
        addressIndex: Long,
        changeIndex: Int
    ): String {
        // Uses exact-case matching, unlike createAddress. It returns an empty string when the coin
        // is unconfigured or no address is derived; otherwise it derives the address and reads its
        // private key.
        val coin = coinConfigurations.firstOrNull { it.currency == currency }
        if (coin == null) {
            return ""
        }
        val walletAddress = createAddress(currency, changeIndex, addressIndex, addressIndex)
        return if (walletAddress.isNotEmpty()) {
            walletAddress[0].privateKey
        } else ""
    }

    /**
     * Throws IllegalArgumentException for unsupported coins. Here changeIndex 1 selects feeChange
     * and any other value selects pathChange. The account index is fixed at 0.
     */
    fun getAddressFullPath(currency: String, addressIndex: Long, changeIndex: Int): String {
        val coin =
            coinConfigurations.firstOrNull { it.currency.equals(currency, ignoreCase = true) }
                ?: throw IllegalArgumentException("$currency no supported ")
        val addressChangeIndex = if (changeIndex == 1) coin.feeChange else coin.pathChange
        return WalletSdk.getCurrencyPath(
            getCurrency(currency),
            0,
            addressChangeIndex.toLong(),
            addressIndex,
            isDebug
        )
    }

    /**
     * Same coin lookup and change selection as getAddressFullPath, but WalletSdk builds the path
     * with a placeholder in place of a concrete address index.
     */
    fun getPathWithPlaceHolder(currency: String, changeIndex: Int): String {
        val coin =
            coinConfigurations.firstOrNull { it.currency.equals(currency, ignoreCase = true) }
                ?: throw IllegalArgumentException("$currency no supported ")
        val addressChangeIndex = if (changeIndex == 1) coin.feeChange else coin.pathChange
        return WalletSdk.getPathWithIndexPlaceHolder(
            getCurrency(currency),
            addressChangeIndex.toLong(),
            isDebug
        )
    }

    fun isEthereum(currency: String): Boolean {
        return WalletSdk.isEthereum(currency)
    }

    /**
     * Copies app UTXOs and receivers field by field into library types before calling the fee
     * calculation. feeA and feeB are parsed with toBigDecimal, which throws NumberFormatException
     * on non-numeric text.
     */
    fun calculateAdaFee(
        path: String,
        feeRate: Double,
        testNet: Boolean,
        unspents: List<UnspentOutputs>,
        receivers: List<BtcReceiver>,
        feeA: String,
        feeB: String
    ): Double {
        val cryUnspents = mutableListOf<Unspent>()
        val cryOutputs = mutableListOf<Receiver>()
        unspents.forEach { output ->
            val unspent = Unspent()
            unspent.address = output.address
            unspent.txHash = output.txHash
            unspent.txOutputN = output.txOutputN
            unspent.txValue = output.txValue
            cryUnspents.add(unspent)
        }
        receivers.forEach { output ->
            val receiver = Receiver()
            receiver.address = output.address
            receiver.value = output.value
            cryOutputs.add(receiver)
        }
        val params = AdaTxParams(
            2147483647L,
            cryUnspents,
            cryOutputs,
            feeA.toBigDecimal(),
            feeB.toBigDecimal()
        )
        return WalletSdk.calculateAdaMinFee(params)
    }

    /**
     * Adds a 0x prefix when missing, for example "ab12" becomes "0xab12". It then decodes through
     * WalletSdk and maps each decoded output to an Unspend.
     */
    fun decodeAdaTx(txHex: String): MutableList<Unspend> {
        var hex = txHex
        if (!hex.startsWith("0x")) {
            hex = "0x$hex"
        }
        val result = WalletSdk.decodeTransaction("ADA", hex)
        val adaDecode = Gson().fromJson(result, AdaDecode::class.java)
        val unspends = mutableListOf<Unspend>()
        adaDecode.body.outputs.forEach { output ->
            val unspend = Unspend()
            unspend.address = output.address
            // A Double can lose digits for large amounts, so valueStr keeps the exact string the
            // decoder returned.
            unspend.value = output.amount.toDouble()
            unspend.valueStr = output.amount
            unspend.hash = output.txHash
            unspend.outputNo = output.index
            unspends.add(unspend)
        }
        return unspends
    }

    fun getPrivateKey(currency: String, addressFullPath: String, debug: Boolean): WalletAddress {
        return WalletSdk.getPrivateKey(getCurrency(currency), addressFullPath, debug)
    }

    fun transaction(
        currency: String,
        addressFullPath: String,
        extraParams: TxParams,
        testNet: Boolean
    ): String {
        // addressFullPath is passed in the privateKey position. The currency is mapped here and
        // mapped again inside transactionByPrivateKey, so with entries A to B and B to C the
        // library receives C.
        return transactionByPrivateKey(getCurrency(currency), addressFullPath, extraParams, testNet)
    }

    fun transactionByPrivateKey(
        currency: String,
        privateKey: String,
        extraParams: TxParams,
        testNet: Boolean
    ): String {
        try {
            // The check uses the name as received, before mapping. Only this currency logs its
            // full transaction parameters.
            if (currency == "LUNC") {
                linfo("transactionByPrivateKey", extraParams.toJson())
            }
            return WalletSdk.transactionByPrivateKey(
                getCurrency(currency),
                privateKey,
                testNet,
                extraParams
            )
        } catch (e: Throwable) {
            // Logs the stack trace and then rethrows, so callers still see the original failure.
            linfo("transactionByPrivateKey", e.stackTraceToString())
            throw e
        }
    }

    fun decodeAdaTransaction(rawTx: String): String {
        return WalletSdk.decodeTransaction("ADA", rawTx)
    }

    fun calculateTrxTxLength(params: TrxTxParams): Long {
        return WalletSdk.getTrxTxLength(params)
    }

    fun calculateTrc20TxLength(params: Trc20TxParams): Long {
        return WalletSdk.getTrc20TxLength(params)
    }

    fun ethereumSignPrefixedMessage(message: String, privateKey: String): String {
        return WalletSdk.ethereumSignPrefixedMessage(message, privateKey)
    }

    /**
     * cash 地址转换为 legacy 地址
     * */
    fun cashAddressToLegacy(address: String): String {
        return WalletSdk.cashAddressToLegacy(address)
    }

    fun getCurrencyCompatName(
        currency: String,
        address: String,
        index: Long,
        feechange: Long,
        testNet: Boolean
    ): String {
        // The currency is forwarded without getCurrency mapping, unlike the address and signing
        // helpers.
        return WalletSdk.getCurrencyCompatName(currency, address, index, feechange, testNet)
    }

    fun generateAddressByPrivateKey(
        privateKey: String,
        chainName: String,
        debug: Boolean
    ): String {
        // chainName goes through the same remapping as the currency arguments of the other
        // helpers.
        return WalletSdk.generateAddressByPrivateKey(privateKey, getCurrency(chainName), debug)
    }

    fun checkAdaPrivatekey(privateKey: String, address: String, debug: Boolean): Boolean {
        return WalletSdk.checkAdaPrivatekey(privateKey, address, debug)
    }

    fun decodeTransaction(currency: String, signedTx: String): String? {
        return WalletSdk.decodeTransaction(currency, signedTx)
    }

    /**
     * 是否支持 UTXO 批量交易
     * */
    fun supportsUtxoBatchTx(currency: String): Boolean {
        // Requires a UTXO coin that is not a token, and excludes the exact name "AVAXX". Other
        // letter cases of that name are not excluded.
        return isBitcoin(currency) && isMainCurrency(currency) && currency != "AVAXX"
    }

    fun btcBatchTransaction(
        currency: String,
        extraParams: TxParams,
        privateKeys: Map<String, String>,
        testNet: Boolean
    ): String {
        // privateKeys is forwarded as given, so the caller must supply keys for the inputs in
        // extraParams.
        return WalletSdk.bitcoinPackTransaction(currency, extraParams, privateKeys, testNet)
    }

    fun bitcoinEstimateSize(
        currency: String,
        unspentSize: Int,
        outPutAddrs: MutableList<String>,
        neadChange: Boolean,
        testNet: Boolean
    ): Long {
        return WalletSdk.bitcoinEstimateSize(
            currency,
            unspentSize,
            outPutAddrs,
            neadChange,
            testNet
        )
    }

    fun xymEncodedToAddress(encodedAddress: String): String {
        // BouncyCastle's Hex.decode throws on odd-length or non-hex input.
        val byteArray = Hex.decode(encodedAddress)
        val base32 = Base32()
        val encoded = String(base32.encode(byteArray), Charsets.UTF_8)
        // Drops the final Base32 character, so the result is one character shorter than the
        // encoding. Empty input encodes to an empty string, and substring(0, -1) then throws.
        return encoded.substring(0, encoded.length - 1)
    }

    fun generateUnsignedTransaction(
        currency: String,
        extraParams: TxParams,
        testNet: Boolean
    ): String {
        return WalletSdk.transactionWithoutSign(currency, testNet, extraParams)
    }

    fun generateSolNonceAccount(mainAccount: String, seed: String): String {
        return WalletSdk.generateSolNonceAccount(mainAccount, seed)
    }

    fun checkEthSign(message: String, sign: String, address: String): Boolean {
        return WalletSdk.ethereumCheckSignValid(message, sign, address)
    }

    fun tonParseAccountId(address: String): String {
        return WalletSdk.tonParseAccountId(address)
    }

    fun getBestUtxos(
        currency: String,
        unspents: List<Unspend>,
        receiver: List<BtcReceiver>,
        feeRate: BigDecimal,
        changeAddress: String,
        testnet: Boolean
    ): BtcTxParams {
        val txUnspents = unspents.map {
            val unspent = Unspent()
            unspent.address = it.address
            // The !! operator throws NullPointerException for any Unspend without a hash, before
            // WalletSdk is called.
            unspent.txHash = it.hash!!
            unspent.txValue = it.valueDecimal
            unspent.txOutputN = it.outputNo
            unspent
        }.toMutableList()
        val receivers = receiver.map {
            val txReceiver = Receiver()
            txReceiver.address = it.address
            txReceiver.value = it.value
            txReceiver
        }.toMutableList()
        val bestUtxos =
            WalletSdk.getBestUtxos(currency, txUnspents, receivers, feeRate, changeAddress, testnet)
        // The library returns JSON describing the chosen inputs, which is parsed with the shared
        // gson instance into BtcTxParams.
        return gson.fromJson(bestUtxos, BtcTxParams::class.java)
    }

    fun createBrc20CommitAddress(
        privateKey: String,
        inscriptionStr: String,
        testNet: Boolean
    ): String {
        return WalletSdk.createBrc20CommitAddress(privateKey, inscriptionStr, testNet)
    }

    fun convertNEWAddressToEvm(address: String, testnet: Boolean): String {
        // Lower-casing with Locale.ROOT keeps the result independent of the device locale.
        return WalletSdk.convertNEWAddressToEvm(address, testnet).lowercase(Locale.ROOT)
    }
}
