/*
 * Declares the JNA mapping onto a native library, and each method here is bound to the exported
 * native function of the same name when Native.load builds a proxy. setJnaLibPath picks the
 * library file, and the companion keeps the loaded proxy in INSTANCE, so callers share one
 * binding. Most calls return by-value result structures that callers must unpack. JSON payloads
 * cross the boundary as plain strings.
 */
package wallet.proxy

import com.sun.jna.Library
import com.sun.jna.Native
import wallet.proxy.libobj.BooleanReturn
import wallet.proxy.libobj.FloatReturn
import wallet.proxy.libobj.LongReturn
import wallet.proxy.libobj.StringResult
import wallet.proxy.libobj.VoidResult

/**
 * Extending JNA's Library is what lets Native.load generate an object implementing this interface.
 */
internal interface WalletSdkBridge : Library {
    /**
     * INSTANCE is created on first access to the companion. If no library exists at the resolved
     * path, Native.load throws and that access fails.
     */
    companion object {
        // 静态访问自己, 此为单例
        val INSTANCE = Native.load(
            setJnaLibPath(),
            WalletSdkBridge::class.java
        ) as WalletSdkBridge
    }

    /*****************************************************
     * app env
     *****************************************************/
    fun chainName(oldPassword: String): StringResult.ByValue

    fun cashAddressToLegacy(address: String): StringResult.ByValue

    /**
     * Kotlin Long parameters cross as native 64-bit integers. Boolean uses JNA's default native
     * mapping to a 32-bit int.
     */
    fun getPathWithIndexPlaceHolder(
        testNet: Boolean,
        currencyChar: String,
        feeChange: Long
    ): StringResult.ByValue

    /*****************************************************
     * generate wallet
     *****************************************************/
    fun createWalletByMnemonic(mnemonic: String, password: String): StringResult.ByValue

    fun createTempWallet(): StringResult.ByValue

    /**
     * Returns VoidResult, so there is no payload to read, only the structure's own fields.
     */
    fun restoreWalletByMnemonic(mnemonic: String): VoidResult.ByValue

    fun createWallet(password: String): StringResult.ByValue

    fun restoreWallet(keyStore: String, password: String): StringResult.ByValue

    /**
     * The address range is passed as two 64-bit indices. How the bounds are treated is decided on
     * the native side.
     */
    fun generateAddress(
            testNet: Boolean,
            currency: String,
            accountIndex: Long,
            feeChange: Long,
            fromIndex: Long,
            toIndex: Long
    ): StringResult.ByValue

    fun generateAddressByPrivateKey(
        privateKey: String,
        currency: String,
        testnet: Boolean
    ): StringResult.ByValue

    /**
     * password is nullable, and JNA passes a Kotlin null as a NULL char pointer, so the native
     * function must accept that.
     */
    fun checkPassword(keyStore: String, password: String?): BooleanReturn.ByValue

    fun getPrivateKey(
            currency: String,
            addressFullPath: String,
            testNet: Boolean
    ): StringResult.ByValue

    fun changePassword(keyStore: String, oldPassword: String, newPassword: String): StringResult.ByValue

    fun checkAdaPrivateKey(privateKey: String, address: String, testnet: Boolean): BooleanReturn.ByValue

    /*****************************************************
     * utils
     *****************************************************/
    fun transaction(
            currency: String,
            addressFullPath: String,
            extraParamsJson: String,
            testNet: Boolean
    ): StringResult.ByValue

    fun transactionByPrivateKey(
            currency: String,
            privateKey: String,
            extraParamsJson: String,
            testNet: Boolean
    ): StringResult.ByValue

    fun transactionWithoutSign(
            currency: String,
            extraParamsJson: String,
            testNet: Boolean
    ): StringResult.ByValue

    fun bitcoinPackTransaction(
            currency: String,
            extraParamsJson: String,
            privateKeys: String,
            testNet: Boolean
    ): StringResult.ByValue

    fun getBestUtxos(
            currency: String,
            unspents: String,
            receivers: String,
            feeRate: String,
            changeAddress: String,
            testNet: Boolean
    ): StringResult.ByValue

    /**
     * Returns a float result structure rather than a string.
     */
    fun calculateAdaMinFee(extraParamsJson: String): FloatReturn.ByValue

    /**
     * unspentSize is a Kotlin Int and crosses as a 32-bit native int, unlike the Long counts
     * elsewhere.
     */
    fun bitcoinEstimateSize(
            currency: String,
            unspentSize: Int,
            outPutAddrJson: String,
            neadChange: Boolean,
            testNet: Boolean
    ): LongReturn.ByValue

    fun calculateTrxTxLength(
            currency: String,
            params: String
    ): LongReturn.ByValue

    fun generateSolNonceAccount(
            mainAccount: String,
            seed: String
    ): StringResult.ByValue

    /**
     * Returns a plain String, which JNA copies from the returned char pointer, instead of a result
     * structure.
     */
    fun testFunc(
        currency:String
    ): String

    fun getTokenCoinList(
        currency: String
    ): StringResult.ByValue

    fun setSolBlockHash(
        rawTx: String,
        blockHash:String,
        privateKey: String
    ): StringResult.ByValue

    fun getLogs(
    ): StringResult.ByValue

    fun isToken(
        currency: String
    ): BooleanReturn.ByValue

    fun isUsingUtxo(
        currency: String
    ): BooleanReturn.ByValue

    fun decodeTransaction(currency: String, signdTx: String): StringResult.ByValue
    fun isEthereum(currency: String): BooleanReturn.ByValue
    fun getCompactCurrency(currency: String, address: String, index: Long, feechange: Long, testNet: Boolean): StringResult.ByValue
    /**
     * The accountIndex default is filled in by a Kotlin-generated helper before the proxy is
     * called, so the native function always receives all five arguments. To omit it, callers must
     * pass the later arguments by name.
     */
    fun getCurrencyPath(currency: String, accountIndex: Long = 0, feeChange: Long, index: Long, testNet: Boolean): StringResult.ByValue
    fun isNft(currency: String): BooleanReturn.ByValue

    fun convertNEWAddressToEvm(address: String, testNet: Boolean): StringResult.ByValue

    /**
     * Returns a boolean result structure for the check instead of throwing.
     */
    fun ethereumCheckSignedMessage(message: String, signature: String, address: String): BooleanReturn.ByValue

    fun ethereumSignPrefixedMessage(message: String, privateKey: String): StringResult.ByValue

    fun decodeEthRawTx(rawTx: String): StringResult.ByValue

    fun tonParseAccountId(address: String): StringResult.ByValue

    fun decodeAvaxxUtxo(rawTx: String): StringResult.ByValue

    fun createBrc20CommitAddress(privateKey: String, inscriptionStr: String, testNet: Boolean): StringResult.ByValue
    /**
     * Takes no arguments and returns nothing, so any failure is not reported through a result
     * structure.
     */
    fun gc()
}
