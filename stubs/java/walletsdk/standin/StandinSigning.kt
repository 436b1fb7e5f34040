/*
 * Stand-in for the native wallet library libwallet-sdk (no registry serves it): its signing side,
 * transactionByPrivateKey, transactionWithoutSign and decodeTransaction, taking the params JSON the
 * project's wallet.proxy.libobj *TxParams classes serialise. Real transactions for BTC, LTC, DOGE,
 * DASH and OMNI (StandinUtxo, bitcoinj), the EVM chains (StandinEvm, web3j) and TRX/TRC20
 * (StandinTron, trident protos); a plain signed stand-in for every other currency (StandinPlain).
 * Reached from stubs/wallet-sdk/wallet_sdk.c through WalletSdkStandin.
 */
package walletsdk.standin

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.util.Collections
import org.web3j.utils.Numeric

internal object StandinSigning {
    /** The network of the last call that named one; decodeTransaction has no testNet argument. */
    @Volatile
    var lastTestNet = false

    /** Network each transaction id was signed for, so its decoded addresses use that network. */
    private val networks: MutableMap<String, Boolean> = Collections.synchronizedMap(
        object : LinkedHashMap<String, Boolean>() {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Boolean>?) = size > 4096
        })

    fun remember(txid: String, testNet: Boolean) {
        networks[txid.lowercase()] = testNet
    }

    fun networkOf(txid: String): Boolean = networks[txid.lowercase()] ?: lastTestNet

    fun sign(currency: String, privateKey: String, params: String, testNet: Boolean): String {
        val c = StandinCurrencies.get(currency)
        lastTestNet = testNet
        val p = json(params)
        val key = privateKey(c, privateKey)
        return when {
            c.isEthereum -> StandinEvm.sign(c, key, p, testNet)
            StandinUtxo.handles(c) -> StandinUtxo.sign(c, key, p, testNet)
            c.family == Family.TRON -> StandinTron.sign(c, key, p)
            else -> StandinPlain.sign(c, key, p, testNet)
        }
    }

    fun unsigned(currency: String, params: String, testNet: Boolean): String {
        val c = StandinCurrencies.get(currency)
        lastTestNet = testNet
        val p = json(params)
        return when {
            c.isEthereum -> StandinEvm.unsigned(c, p, testNet)
            StandinUtxo.handles(c) -> StandinUtxo.unsigned(c, p, testNet)
            c.family == Family.TRON -> StandinTron.unsigned(c, p)
            else -> StandinPlain.unsigned(c, p, testNet)
        }
    }

    fun decode(currency: String, signedTx: String): String {
        StandinPlain.envelopeOf(signedTx)?.let { return StandinPlain.decode(it).toString() }
        val c = StandinCurrencies.get(currency)
        return when {
            c.isEthereum -> StandinEvm.decode(signedTx)
            StandinUtxo.handles(c) -> StandinUtxo.decode(c, signedTx)
            c.family == Family.TRON -> StandinTron.decode(signedTx)
            else -> throw IllegalArgumentException("not a ${c.name} transaction")
        }.toString()
    }

    /** A private key as the currency writes it; hex shorter than 64 digits is left-padded. */
    fun privateKey(c: StandinCurrency, text: String): ByteArray {
        val hex = text.trim().removePrefix("0x")
        if (hex.isNotEmpty() && hex.length < 64 && hex.matches(Regex("[0-9a-fA-F]+")))
            return Numeric.toBytesPadded(BigInteger(hex, 16), 32)
        return StandinAddresses.parsePrivateKey(c, text)
    }

    fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject

    /** [amount] in a currency with [decimals] decimals, as whole smallest units (fraction dropped). */
    fun units(amount: BigDecimal, decimals: Int): BigInteger =
        amount.movePointRight(decimals).setScale(0, RoundingMode.DOWN).toBigIntegerExact()

    fun fromUnits(value: BigInteger, decimals: Int): String =
        BigDecimal(value, decimals).stripTrailingZeros().toPlainString()
}

// ---- reading params JSON ----
internal fun JsonObject.opt(key: String): JsonElement? = get(key)?.takeUnless { it.isJsonNull }

private fun missing(key: String): Nothing = throw IllegalArgumentException("params: $key is missing")

internal fun JsonObject.str(key: String): String = opt(key)?.asString ?: missing(key)
internal fun JsonObject.optStr(key: String): String? = opt(key)?.asString
internal fun JsonObject.dec(key: String): BigDecimal = opt(key)?.asBigDecimal ?: missing(key)
internal fun JsonObject.bigInt(key: String): BigInteger = opt(key)?.asBigDecimal?.toBigIntegerExact() ?: missing(key)
internal fun JsonObject.long(key: String): Long = opt(key)?.asLong ?: missing(key)
internal fun JsonObject.optLong(key: String): Long? = opt(key)?.asLong
internal fun JsonObject.array(key: String) = opt(key)?.asJsonArray ?: missing(key)

internal fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().also { o ->
    pairs.forEach { (k, v) -> o.add(k, toJson(v)) }
}

internal fun toJson(v: Any?): JsonElement = when (v) {
    null -> com.google.gson.JsonNull.INSTANCE
    is JsonElement -> v
    is String -> com.google.gson.JsonPrimitive(v)
    is Number -> com.google.gson.JsonPrimitive(v)
    is Boolean -> com.google.gson.JsonPrimitive(v)
    is Iterable<*> -> com.google.gson.JsonArray().also { a -> v.forEach { a.add(toJson(it)) } }
    else -> throw IllegalArgumentException("cannot write ${v.javaClass.name} as JSON")
}
