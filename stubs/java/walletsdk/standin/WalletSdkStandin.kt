/*
 * Stand-in for the native wallet library libwallet-sdk (no registry serves it). The C library
 * stubs/wallet-sdk/wallet_sdk.c exports the functions wallet.proxy.WalletSdkBridge binds and hands
 * every call, through JNI, to call() below: the function name and its arguments as text (booleans
 * "true"/"false", integers in decimal). call() answers [error, returnValue]: error null on success,
 * returnValue the text the C side turns into the result struct.
 *
 * Done here: wallets (BIP39 12-word mnemonic; web3j V3 keystore whose private key is the mnemonic's
 * entropy, as wallet.common.util.KeystoreUtils reads it; the loaded seed kept in this object as the
 * native library kept it), BIP44 addresses and keys, paths, and the currency queries. Signing,
 * decoding and the fee/size estimates go to StandinSigning and its siblings (StandinUtxo, StandinEvm,
 * StandinTron, StandinPlain). Other functions answer an error "... is not supported by the stand-in".
 */
package walletsdk.standin

import com.google.gson.Gson
import java.security.SecureRandom
import org.bitcoinj.core.Base58
import org.bitcoinj.crypto.DeterministicHierarchy
import org.bitcoinj.crypto.HDKeyDerivation
import org.bitcoinj.crypto.MnemonicCode
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.Wallet
import org.web3j.crypto.WalletFile
import org.web3j.protocol.ObjectMapperFactory
import org.web3j.utils.Numeric

object WalletSdkStandin {
    private val gson = Gson()
    private val objectMapper = ObjectMapperFactory.getObjectMapper()
    private val random = SecureRandom()

    /** The loaded wallet: its mnemonic and the key tree of its seed; null until one is loaded. */
    private class Loaded(val mnemonic: String, val tree: DeterministicHierarchy)

    @Volatile
    private var loaded: Loaded? = null

    /** Entry point for the C library: [error, returnValue]. Never throws. */
    @JvmStatic
    fun call(function: String, args: Array<String?>): Array<String?> = try {
        arrayOf(null, dispatch(function, args))
    } catch (e: Throwable) {
        arrayOf(e.message?.takeIf { it.isNotEmpty() } ?: e.javaClass.name, null)
    }

    private fun dispatch(fn: String, a: Array<String?>): String {
        fun s(i: Int) = a[i] ?: throw IllegalArgumentException("$fn: argument ${i + 1} is null")
        fun b(i: Int) = s(i) == "true"
        fun l(i: Int) = s(i).toLong()
        return when (fn) {
            "createWallet" -> createWallet(newEntropy(), s(0))
            "createWalletByMnemonic" -> createWallet(entropyOf(s(0)), s(1))
            "restoreWallet" -> {
                val mnemonic = decryptMnemonic(s(0), s(1))
                load(mnemonic)
                walletContent(s(0), mnemonic)
            }
            "restoreWalletByMnemonic" -> {
                load(mnemonicOf(entropyOf(s(0))))
                ""
            }
            "checkPassword" -> (a[1] != null && runCatching { decryptMnemonic(s(0), s(1)) }
                .onFailure { if (it !is org.web3j.crypto.CipherException) throw it }.isSuccess).toString()
            "changePassword" -> {
                val mnemonic = decryptMnemonic(s(0), s(1))
                walletContent(keystore(entropyOf(mnemonic), s(2)), mnemonic)
            }
            "generateAddress" -> generateAddress(b(0), s(1), l(2), l(3), l(4), l(5))
            "getPrivateKey" -> {
                val c = StandinCurrencies.get(s(0))
                gson.toJson(walletAddress(c, b(2), tree(), s(1)))
            }
            "getCurrencyPath" ->
                StandinAddresses.path(StandinCurrencies.get(s(0)), b(4), l(1), l(2), l(3))
            "getPathWithIndexPlaceHolder" ->
                StandinAddresses.path(StandinCurrencies.get(s(1)), b(0), 0, l(2), "{index}")
            "createTempWallet" -> {
                val tree = treeOf(mnemonicOf(newEntropy()))
                gson.toJson(StandinCurrencies.currencies.map {
                    walletAddress(it, false, tree, StandinAddresses.path(it, false, 0, 0, 0))
                })
            }
            "generateAddressByPrivateKey" -> {
                val c = StandinCurrencies.get(s(1))
                StandinAddresses.account(c, b(2), StandinAddresses.parsePrivateKey(c, s(0))).first
            }
            "chainName" -> StandinCurrencies.get(s(0)).chain
            "isToken" -> StandinCurrencies.get(s(0)).isToken.toString()
            "isUsingUtxo" -> StandinCurrencies.get(s(0)).utxo.toString()
            "isEthereum" -> StandinCurrencies.get(s(0)).isEthereum.toString()
            "isNft" -> StandinCurrencies.get(s(0)).nft.toString()
            "getTokenCoinList" -> gson.toJson(StandinCurrencies.chainMembers(s(0)))
            "cashAddressToLegacy" -> cashAddressToLegacy(s(0))
            "transactionByPrivateKey" -> StandinSigning.sign(s(0), s(1), s(2), b(3))
            "transactionWithoutSign" -> StandinSigning.unsigned(s(0), s(1), b(2))
            "decodeTransaction" -> StandinSigning.decode(s(0), s(1))
            "getBestUtxos" -> StandinUtxo.bestUtxos(s(0), s(1), s(2), s(3), s(4), b(5))
            "calculateAdaMinFee" -> StandinPlain.adaMinFee(s(0))
            "bitcoinEstimateSize" -> StandinUtxo.estimateSize(s(0), s(1).toInt(), s(2), b(3), b(4)).toString()
            "calculateTrxTxLength" -> StandinTron.txLength(s(0), s(1)).toString()
            "generateSolNonceAccount" -> StandinPlain.solNonceAccount(s(0), s(1))
            "ethereumSignPrefixedMessage" -> StandinEvm.signPrefixedMessage(s(0), s(1))
            "ethereumCheckSignedMessage" -> StandinEvm.checkSignedMessage(s(0), s(1), s(2)).toString()
            "getLogs", "testFunc" -> ""
            else -> throw UnsupportedOperationException("$fn is not supported by the stand-in")
        }
    }

    // ---- mnemonic, seed, keystore ----
    private fun newEntropy() = ByteArray(16).also { random.nextBytes(it) }

    private fun words(mnemonic: String) = mnemonic.trim().lowercase().split(Regex("\\s+"))

    /** Checks the words and checksum and gives the entropy behind the mnemonic. */
    private fun entropyOf(mnemonic: String): ByteArray = MnemonicCode.INSTANCE.toEntropy(words(mnemonic))

    private fun mnemonicOf(entropy: ByteArray) = MnemonicCode.INSTANCE.toMnemonic(entropy).joinToString(" ")

    private fun treeOf(mnemonic: String) =
        DeterministicHierarchy(HDKeyDerivation.createMasterPrivateKey(MnemonicCode.toSeed(words(mnemonic), "")))

    private fun load(mnemonic: String) {
        loaded = Loaded(mnemonic, treeOf(mnemonic))
    }

    private fun tree() = loaded?.tree ?: throw IllegalStateException("no wallet is loaded")

    /** web3j V3 keystore holding the entropy as its private key (light scrypt, as KeystoreUtils). */
    private fun keystore(entropy: ByteArray, password: String): String =
        objectMapper.writeValueAsString(Wallet.createLight(password, ECKeyPair.create(entropy)))

    /** Opens the keystore; a wrong password throws CipherException. */
    private fun decryptMnemonic(keystore: String, password: String): String {
        val pair = Wallet.decrypt(password, objectMapper.readValue(keystore, WalletFile::class.java))
        val key = Numeric.toBytesPadded(pair.privateKey, 32)
        return mnemonicOf(key.copyOfRange(16, 32))
    }

    private fun createWallet(entropy: ByteArray, password: String): String {
        require(entropy.size == 16) { "the mnemonic must have 12 words" }
        val mnemonic = mnemonicOf(entropy)
        val keystore = keystore(entropy, password)
        load(mnemonic)
        return walletContent(keystore, mnemonic)
    }

    /** WalletContent JSON as WalletSdk reads it; addresses are made by later generateAddress calls. */
    private fun walletContent(keystore: String, mnemonic: String) =
        gson.toJson(linkedMapOf("keystore" to keystore, "walletAddressList" to emptyList<Any>(), "mnemonicCode" to mnemonic))

    // ---- addresses ----
    private fun walletAddress(c: StandinCurrency, testNet: Boolean, tree: DeterministicHierarchy, path: String): Map<String, Any> {
        val numbers = StandinAddresses.parsePath(path)
        val key = synchronized(tree) { tree.get(numbers, false, true) }
        val (address, privateKey) = StandinAddresses.account(c, testNet, Numeric.toBytesPadded(key.privKey, 32))
        return linkedMapOf(
            "addressStr" to address, "privateKey" to privateKey, "path" to StandinAddresses.pathText(numbers),
            "currency" to c.name, "index" to (numbers.lastOrNull()?.num() ?: 0).toLong(), "sign" to ""
        )
    }

    private fun generateAddress(testNet: Boolean, currency: String, account: Long, change: Long, from: Long, to: Long): String {
        val c = StandinCurrencies.get(currency)
        require(account >= 0 && change >= 0 && from >= 0 && to >= from) { "invalid index range" }
        StandinSigning.lastTestNet = testNet
        val tree = tree()
        return gson.toJson((from..to).map { walletAddress(c, testNet, tree, StandinAddresses.path(c, testNet, account, change, it)) })
    }

    /** bitcoincash:q... -> 1...; bchtest:q... -> m.../n... (P2SH: 3... / 2...). */
    private fun cashAddressToLegacy(address: String): String {
        val (prefix, type, hash) = StandinEncodings.decodeCashAddress(address)
        val testNet = prefix != "bitcoincash"
        val version = when (type) {
            0 -> if (testNet) 111 else 0
            1 -> if (testNet) 196 else 5
            else -> throw IllegalArgumentException("unsupported cash address type $type")
        }
        return Base58.encodeChecked(version, hash)
    }
}
