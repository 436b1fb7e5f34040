/*
 * Wraps a native wallet library, reached through WalletSdkBridge.INSTANCE, and turns each bridge
 * result into a Kotlin value or an exception. Every method except testFunc calls one bridge
 * function and reads the result's error field. A non-empty error makes most methods throw
 * WalletSdkException; a few throw a plain Exception, and several boolean queries return false
 * instead. Object inputs are turned into JSON by the shared Gson instance before the call, and
 * JSON results are parsed back into WalletContent, WalletAddress or lists. Some methods then call
 * the bridge's gc() on success, and no error path reaches it.
 */
package wallet.proxy

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import wallet.domain.WalletAddress
import wallet.domain.WalletContent
import wallet.exception.WalletSdkException
import wallet.proxy.libobj.AdaTxParams
import wallet.proxy.libobj.Receiver
import wallet.proxy.libobj.Trc20TxParams
import wallet.proxy.libobj.TrxTxParams
import wallet.proxy.libobj.TxParams
import wallet.proxy.libobj.Unspent
import java.lang.reflect.Type
import java.math.BigDecimal

object WalletSdk {
    /**
     * One Gson instance is shared by every method here, both to serialize parameters for the
     * bridge and to parse its JSON results.
     */
    val gson = Gson()

    fun isToken(currency: String): Boolean {
        val rs = WalletSdkBridge.INSTANCE.isToken(currency)
        // A bridge error here is thrown rather than read as false, unlike isUsingUtxo, isNft and
        // isEthereum, so callers must expect WalletSdkException from what looks like a plain
        // yes/no check.
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    @Throws(WalletSdkException::class)
    fun getTokenCoinList(currency: String): String {
        val rs = WalletSdkBridge.INSTANCE.getTokenCoinList(currency)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        // gc() runs only after a successful call; the throw above skips it.
        WalletSdkBridge.INSTANCE.gc()
        return rs.returnValue
    }

    fun checkKeystorePassword(keyStore: String, password: String?): Boolean {
        val rs = WalletSdkBridge.INSTANCE.checkPassword(keyStore, password)
        // Any bridge error comes back as false, so callers cannot tell a rejected password from a
        // call that failed. gc() is also skipped on this path.
        if (!rs.error.isNullOrEmpty()) {
            return false
        }
        WalletSdkBridge.INSTANCE.gc()
        return rs.returnValue
    }

    fun createWalletByMnemonic(mnemonic: String, password: String): WalletContent {
        val rs = WalletSdkBridge.INSTANCE.createWalletByMnemonic(mnemonic, password)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        WalletSdkBridge.INSTANCE.gc()
        // The bridge returns the wallet as JSON text, which is parsed here into WalletContent.
        // createWallet, restoreWallet and changePassword use the same pattern.
        return gson.fromJson(rs.returnValue, WalletContent::class.java)
    }

    fun restoreWallet(keyStore: String, password: String): WalletContent {
        val rs = WalletSdkBridge.INSTANCE.restoreWallet(keyStore, password)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        WalletSdkBridge.INSTANCE.gc()
        return gson.fromJson(rs.returnValue, WalletContent::class.java)
    }

    /**
     * This method throws java.lang.Exception, not WalletSdkException, so a catch block written
     * only for WalletSdkException will not catch its failures. The bridge's return value is
     * discarded, and only success or failure reaches the caller.
     */
    @Throws(Exception::class)
    fun restoreWalletByMnemonic(mnemonic: String): Unit {
        val rs = WalletSdkBridge.INSTANCE.restoreWalletByMnemonic(mnemonic)
        if (!rs.error.isNullOrEmpty()) {
            throw Exception(rs.error)
        }
        WalletSdkBridge.INSTANCE.gc()
        return Unit
    }

    fun createTempWallet(): List<WalletAddress> {
        val rs = WalletSdkBridge.INSTANCE.createTempWallet()
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        WalletSdkBridge.INSTANCE.gc()
        // The anonymous TypeToken subclass keeps the generic List<WalletAddress> type at runtime.
        // Without it, Gson would build list elements as generic maps instead of WalletAddress
        // objects.
        val listType: Type = object : TypeToken<List<WalletAddress>>() {}.type
        return gson.fromJson(rs.returnValue, listType)
    }

    @Throws(WalletSdkException::class)
    fun changePassword(keyStore: String, oldPassword: String, newPassword: String): WalletContent {
        val rs = WalletSdkBridge.INSTANCE.changePassword(keyStore, oldPassword, newPassword)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        WalletSdkBridge.INSTANCE.gc()
        return gson.fromJson(rs.returnValue, WalletContent::class.java)
    }

    fun createWallet(password: String): WalletContent {
        val rs = WalletSdkBridge.INSTANCE.createWallet(password)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        WalletSdkBridge.INSTANCE.gc()
        return gson.fromJson(rs.returnValue, WalletContent::class.java)
    }

    @Throws(WalletSdkException::class)
    fun calculateAdaMinFee(extraParams: AdaTxParams): Double {
        // AdaTxParams is sent as a JSON string, and the fee comes back as a Double with no further
        // conversion.
        val rs = WalletSdkBridge.INSTANCE.calculateAdaMinFee(gson.toJson(extraParams))
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    /**
     * The transaction parameters are serialized to JSON. The signed or encoded result string from
     * the bridge is returned unchanged, and no gc() call follows.
     */
    @Throws(WalletSdkException::class)
    fun transaction(
        currency: String,
        addressFullPath: String,
        extraParams: TxParams,
        testNet: Boolean
    ): String {
        val rs = WalletSdkBridge.INSTANCE.transaction(
            currency,
            addressFullPath,
            gson.toJson(extraParams),
            testNet
        )
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    @Throws(WalletSdkException::class)
    fun getPrivateKey(
        currency: String,
        addressFullPath: String, testNet: Boolean
    ): WalletAddress {
        val rs = WalletSdkBridge.INSTANCE.getPrivateKey(currency, addressFullPath, testNet)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        // The bridge's JSON result is parsed into a WalletAddress, which carries the key material
        // for the given path.
        return gson.fromJson(rs.returnValue, WalletAddress::class.java)
    }

    fun generateAddress(
        testNet: Boolean,
        currency: String,
        accountIndex: Long,
        feeChange: Long,
        fromIndex: Long,
        toIndex: Long
    ): List<WalletAddress> {
        val rs = WalletSdkBridge.INSTANCE.generateAddress(
            testNet,
            currency,
            accountIndex,
            feeChange,
            fromIndex,
            toIndex
        )
        if (!rs.error.isNullOrEmpty()) {
            // The currency is prefixed to the bridge error so the message shows which coin failed.
            // For example, currency "BTC" with error "bad index" gives "BTC:bad index".
            throw WalletSdkException("$currency:" + rs.error)
        }
        val listType: Type = object : TypeToken<List<WalletAddress>>() {}.type
        // gc() runs before parsing, but rs.returnValue was already read into rs, so parsing still
        // works on the returned text.
        WalletSdkBridge.INSTANCE.gc()
        return gson.fromJson(rs.returnValue, listType)
    }

    fun ethereumSignPrefixedMessage(message: String, privateKey: String): String {
        val rs = WalletSdkBridge.INSTANCE.ethereumSignPrefixedMessage(message, privateKey)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    @Throws(WalletSdkException::class)
    fun ethereumCheckSignValid(message: String, sign: String, address: String): Boolean {
        val rs = WalletSdkBridge.INSTANCE.ethereumCheckSignedMessage(message, sign, address)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    /**
     * accountIndex defaults to 0, but later parameters have no defaults, so it can only be omitted
     * with named arguments. For example, getCurrencyPath("ETH", feeChange = 0, index = 5, testNet
     * = false) builds the path for account 0.
     */
    fun getCurrencyPath(
        currency: String, accountIndex: Long = 0,
        feeChange: Long,
        index: Long, testNet: Boolean
    ): String {
        val rs = WalletSdkBridge.INSTANCE.getCurrencyPath(
            currency,
            accountIndex,
            feeChange,
            index,
            testNet
        )
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    fun isUsingUtxo(currency: String): Boolean {
        val rs = WalletSdkBridge.INSTANCE.isUsingUtxo(currency)
        // Any bridge error is read as "not UTXO-based", so an unknown currency and an
        // account-model currency return the same false.
        if (!rs.error.isNullOrEmpty()) {
            return false
        }
        return rs.returnValue
    }

    fun isNft(currency: String): Boolean {
        val rs = WalletSdkBridge.INSTANCE.isNft(currency)
        // A bridge error is reported as false, the same answer as for a currency that is not an
        // NFT.
        if (!rs.error.isNullOrEmpty()) {
            return false
        }
        return rs.returnValue
    }

    fun isEthereum(currency: String): Boolean {
        val rs = WalletSdkBridge.INSTANCE.isEthereum(currency)
        // A bridge error is reported as false, the same answer as for a non-Ethereum currency.
        if (!rs.error.isNullOrEmpty()) {
            return false
        }
        return rs.returnValue
    }

    fun decodeTransaction(currency: String, signdTx: String): String {
        val rs = WalletSdkBridge.INSTANCE.decodeTransaction(currency, signdTx)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    @Throws(WalletSdkException::class)
    fun generateAddressByPrivateKey(
        privateKey: String,
        currency: String,
        testnet: Boolean
    ): String {
        val rs = WalletSdkBridge.INSTANCE.generateAddressByPrivateKey(privateKey, currency, testnet)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    @Throws(WalletSdkException::class)
    fun chainName(currency: String): String {
        val rs = WalletSdkBridge.INSTANCE.chainName(currency)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    fun checkAdaPrivatekey(
        privateKey: String,
        address: String,
        testnet: Boolean
    ): Boolean {
        val rs = WalletSdkBridge.INSTANCE.checkAdaPrivateKey(privateKey, address, testnet)
        // Any bridge error comes back as false, so a mismatched key and a failed call look the
        // same to callers.
        if (!rs.error.isNullOrEmpty()) {
            return false
        }
        return rs.returnValue
    }

    /**
     * This overload serializes TxParams itself. The overload below takes JSON that has already
     * been built and passes it through unchanged. Both move extraParams ahead of testNet when
     * calling the bridge.
     */
    fun transactionByPrivateKey(
        currency: String,
        privateKey: String,
        testNet: Boolean,
        extraParams: TxParams
    ): String {
        val rs = WalletSdkBridge.INSTANCE.transactionByPrivateKey(
            currency,
            privateKey,
            gson.toJson(extraParams),
            testNet
        )
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    @Throws(WalletSdkException::class)
    fun transactionByPrivateKey(
        currency: String,
        privateKey: String,
        testNet: Boolean,
        extraParams: String
    ): String {
        // extraParams goes to the bridge as-is, so it must already be JSON in the form the bridge
        // expects for this currency.
        val rs = WalletSdkBridge.INSTANCE.transactionByPrivateKey(
            currency,
            privateKey,
            extraParams,
            testNet
        )
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    @Throws(WalletSdkException::class)
    fun transactionWithoutSign(
        currency: String,
        testNet: Boolean,
        extraParams: TxParams
    ): String {
        // The same serialized TxParams as transaction is sent, but no key path or private key is
        // given, so the result is built without a signature.
        val rs =
            WalletSdkBridge.INSTANCE.transactionWithoutSign(currency, gson.toJson(extraParams), testNet)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    @Throws(WalletSdkException::class)
    fun bitcoinPackTransaction(
        currency: String,
        extraParams: TxParams,
        privateKeys: Map<String, String>,
        testNet: Boolean
    ): String {
        // The private key map is serialized as a JSON object, for example mapOf("addr1" to "key1")
        // becomes {"addr1":"key1"}, next to the serialized transaction parameters.
        val rs = WalletSdkBridge.INSTANCE.bitcoinPackTransaction(
            currency,
            gson.toJson(extraParams),
            gson.toJson(privateKeys),
            testNet
        )
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    fun bitcoinEstimateSize(
        currency: String,
        unspentSize: Int,
        outPutAddrs: List<String>,
        neadChange: Boolean,
        testNet: Boolean
    ): Long {
        // The output addresses are sent as a JSON array, while the unspent count and the change
        // flag are passed as plain values.
        val rs = WalletSdkBridge.INSTANCE.bitcoinEstimateSize(
            currency,
            unspentSize,
            gson.toJson(outPutAddrs),
            neadChange,
            testNet
        )
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        // The bridge's size value is widened to Long with toLong() before it is returned.
        return rs.returnValue.toLong()
    }

    fun cashAddressToLegacy(address: String): String {
        val rs = WalletSdkBridge.INSTANCE.cashAddressToLegacy(address)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    @Throws(WalletSdkException::class)
    fun decodeEthRawTx(rawTx: String): String {
        val rs = WalletSdkBridge.INSTANCE.decodeEthRawTx(rawTx)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    @Throws(WalletSdkException::class)
    fun decodeAvaxxUtxoRawTx(vararg utxo: String): String {
        // Gson serializes the vararg array as a JSON array, so decodeAvaxxUtxoRawTx("a", "b")
        // sends ["a","b"] to the bridge.
        val utxos = gson.toJson(utxo)
        val rs = WalletSdkBridge.INSTANCE.decodeAvaxxUtxo(utxos)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    fun getTrxTxLength(params: TrxTxParams): Long {
        val paramsStr = gson.toJson(params)
        val rs =
            WalletSdkBridge.INSTANCE.calculateTrxTxLength("TRX", paramsStr)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue.toLong()
    }

    fun getTrc20TxLength(params: Trc20TxParams): Long {
        val paramsStr = gson.toJson(params)
        // Same bridge call as getTrxTxLength, but with "TRC20" and Trc20TxParams serialized to
        // JSON.
        val rs = WalletSdkBridge.INSTANCE.calculateTrxTxLength("TRC20", paramsStr)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue.toLong()
    }

    @Throws(WalletSdkException::class)
    fun setSolBlockHash(
        rawTx: String, blockHash: String, privateKey: String
    ): String {
        // The raw transaction, block hash and private key go to the bridge together, and its
        // returned string is passed back unchanged.
        val rs =
            WalletSdkBridge.INSTANCE.setSolBlockHash(rawTx, blockHash, privateKey)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    @Throws(WalletSdkException::class)
    fun generateSolNonceAccount(
        mainAccount: String, seed: String
    ): String {
        val rs =
            WalletSdkBridge.INSTANCE.generateSolNonceAccount(mainAccount, seed)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    fun getPathWithIndexPlaceHolder(
        currencyChar: String,
        feeChange: Long,
        testNet: Boolean
    ): String {
        // The bridge takes testNet first, so the arguments are reordered here from the wrapper's
        // own parameter order.
        val rs = WalletSdkBridge.INSTANCE.getPathWithIndexPlaceHolder(
            testNet,
            currencyChar,
            feeChange
        )
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    @Throws(WalletSdkException::class)
    fun getLogs(): String {
        val rs = WalletSdkBridge.INSTANCE.getLogs()
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    fun getCurrencyCompatName(
        currency: String, address: String, index:Long,
        feechange: Long,
        testNet: Boolean
    ): String {
        // The wrapper is named getCurrencyCompatName, but it calls the bridge's getCompactCurrency
        // with the address, index and feechange values unchanged.
        val rs = WalletSdkBridge.INSTANCE.getCompactCurrency(
            currency, address, index,
            feechange, testNet
        )
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    @Throws(WalletSdkException::class)
    fun tonParseAccountId(address: String): String {
        val rs = WalletSdkBridge.INSTANCE.tonParseAccountId(address)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        // As in the wallet-creation methods, gc() follows only a successful parse of the account
        // id.
        WalletSdkBridge.INSTANCE.gc()
        return rs.returnValue
    }

    @Throws(WalletSdkException::class)
    fun getBestUtxos(
        currency: String,
        unspents: List<Unspent>,
        receiver: List<Receiver>,
        feeRate: BigDecimal,
        changeAddress: String,
        testnet: Boolean
    ): String {
        val unspentsStr = gson.toJson(unspents)
        val receiverStr = gson.toJson(receiver)
        // toPlainString keeps the fee rate out of scientific notation. For example,
        // BigDecimal("1E-5") is sent as "0.00001" rather than "1E-5".
        val rs = WalletSdkBridge.INSTANCE.getBestUtxos(
            currency, unspentsStr, receiverStr, feeRate.toPlainString(), changeAddress, testnet
        )
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }

        return rs.returnValue
    }

    @Throws(WalletSdkException::class)
    fun createBrc20CommitAddress(
        privateKey: String,
        inscriptionStr: String,
        testNet: Boolean
    ): String {
        // The private key and inscription text go straight to the bridge, and the returned string
        // is passed back without parsing.
        val rs = WalletSdkBridge.INSTANCE.createBrc20CommitAddress(privateKey, inscriptionStr, testNet)
        if (!rs.error.isNullOrEmpty()) {
            throw WalletSdkException(rs.error)
        }
        return rs.returnValue
    }

    @Throws(Exception::class)
    fun convertNEWAddressToEvm(address: String, testnet: Boolean): String {
        // Like restoreWalletByMnemonic, failures here surface as plain java.lang.Exception rather
        // than WalletSdkException.
        val rs = WalletSdkBridge.INSTANCE.convertNEWAddressToEvm(address, testnet)
        if (!rs.error.isNullOrEmpty()) {
            throw Exception(rs.error)
        }
        return rs.returnValue
    }

    fun testFunc(currency: String): String? {
        return null
    }


}
