/*
 * Stand-in for the native wallet library libwallet-sdk (no registry serves it): a plain signed
 * transaction for the currencies it does not build in their chains' own formats (BCH, BSV, ZEC,
 * ADA, BRC20, XRP, SOL, SPL, TON, JETTON, XYM, XYM_TOKEN, XLM, DOT, FIL, NEAR, EOS, ALGO, ATOM, LUNC,
 * HBAR, AVAXX). The transaction is the hex of a UTF-8 JSON envelope {standin, body, scheme, publicKey,
 * signature}: body is the JSON text {currency, chain, testNet, from, to, amount, fee, nonce, memo,
 * inputs, outputs, params} computed from the params (params as given, private keys left out), and
 * the signature is over the body text with the key derived for the address (Ed25519 for the Ed25519
 * families, secp256k1 ECDSA/DER over sha256 for the others); txid = sha256(body). UTXO currencies
 * spend the unspents given, pay the receivers and send the change back (BCH/BSV/ZEC: fee = rate x
 * estimated size / 1000 like StandinUtxo; ADA: fee = minFeeA x size + minFeeB). decodeTransaction
 * reads the envelope back: the body's fields, txid, verified, and for UTXO currencies the
 * BitcoinTransaction form (vin/vout), for ADA the AdaDecode / AdaTransaction form (id, tx, witnessSet).
 * BRC20 answers {feeTx, inscribeTxes} of such transactions. Also calculateAdaMinFee and
 * generateSolNonceAccount (Solana createWithSeed: sha256(base + seed + system program)). Reached from
 * stubs/wallet-sdk/wallet_sdk.c through WalletSdkStandin.
 */
package walletsdk.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.math.RoundingMode
import org.bitcoinj.core.Base58
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.Sha256Hash
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.web3j.utils.Numeric

internal object StandinPlain {
    private const val MARK = "libwallet-sdk-standin"
    private val ed25519Families = setOf(
        Family.SOLANA, Family.NEAR, Family.STELLAR, Family.ALGORAND, Family.TON, Family.SYMBOL,
        Family.POLKADOT, Family.CARDANO, Family.HEDERA
    )
    private val nonceKeys = listOf(
        "ethereumNonce", "nearNonce", "sequence", "stellarSequence", "accountSequence", "fileNonce",
        "fromAddressSeqNum", "algoFirstRound", "nonceAccount", "solRecentBlockHash", "deadLine", "adaSlotNo"
    )
    private val DUST = BigDecimal("0.00000546")
    private val ADA_MIN_CHANGE = BigDecimal.ONE

    // ---- amounts ----
    private fun plain(e: JsonElement?): String? =
        e?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asBigDecimal.toPlainString() }.getOrElse { _ -> it.asString } }

    private fun first(o: JsonObject, key: String): JsonObject? =
        o.opt(key)?.takeIf { it.isJsonArray && it.asJsonArray.size() > 0 }?.asJsonArray?.get(0)?.asJsonObject

    private fun sum(values: List<BigDecimal>) = values.fold(BigDecimal.ZERO, BigDecimal::add)

    /** Size estimate of a UTXO transaction with [ins] inputs and [outs] outputs. */
    private fun utxoSize(ins: Int, outs: Int) = 10L + 148L * ins + 34L * outs
    private fun adaSize(ins: Int, outs: Int) = 160L + 44L * ins + 68L * outs

    fun adaMinFee(p: JsonObject, ins: Int, outs: Int): BigDecimal =
        p.dec("minFeeA").multiply(BigDecimal.valueOf(adaSize(ins, outs))).add(p.dec("minFeeB")).setScale(6, RoundingMode.UP)

    fun adaMinFee(params: String): String {
        val p = StandinSigning.json(params)
        return adaMinFee(p, p.array("unspends").size(), p.array("receivers").size() + 1).toPlainString()
    }

    /** Outputs of a UTXO spend: receivers, then change when it is worth keeping; and the fee paid. */
    private fun spend(c: StandinCurrency, p: JsonObject): Pair<JsonArray, BigDecimal> {
        val ins = p.array("unspends").map { it.asJsonObject }
        require(ins.isNotEmpty()) { "params: unspends is empty" }
        val receivers = p.array("receivers").map { it.asJsonObject }
        require(receivers.isNotEmpty()) { "params: no receivers" }
        val inTotal = sum(ins.map { it.dec("txValue") })
        val outTotal = sum(receivers.map { it.dec("value") })
        val ada = c.family == Family.CARDANO
        fun fee(outs: Int) = if (ada) adaMinFee(p, ins.size, outs)
        else p.dec("fee").multiply(BigDecimal.valueOf(utxoSize(ins.size, outs))).divide(BigDecimal(1000)).setScale(8, RoundingMode.UP)
        val outputs = JsonArray()
        receivers.forEach { outputs.add(jsonOf("address" to it.str("address"), "value" to it.dec("value"))) }
        val feeWithChange = fee(receivers.size + 1)
        val change = inTotal - outTotal - feeWithChange
        if (change >= (if (ada) ADA_MIN_CHANGE else DUST)) {
            val changeAddress = p.optStr("changeAddress")?.takeIf { it.isNotBlank() } ?: ins[0].str("address")
            outputs.add(jsonOf("address" to changeAddress, "value" to change))
            return outputs to feeWithChange
        }
        val left = inTotal - outTotal
        check(left >= fee(receivers.size)) { "insufficient funds: inputs $inTotal do not cover the outputs and the fee" }
        return outputs to left
    }

    // ---- building ----
    private fun body(c: StandinCurrency, p: JsonObject, testNet: Boolean, from: String): JsonObject {
        val params = p.deepCopy().apply {
            keySet().filter { it.contains("privatekey", ignoreCase = true) }.toList().forEach { remove(it) }
        }
        val to = p.optStr("toAddress") ?: first(p, "receivers")?.optStr("address")
            ?: first(p, "transferTo")?.optStr("toAddress") ?: first(p, "transferEvents")?.optStr("toAddress")
        val amount = p.opt("amount") ?: first(p, "receivers")?.opt("value") ?: first(p, "transferTo")?.opt("amount")
            ?: p.opt("fromAmount") ?: first(p, "transferEvents")?.opt("amount") ?: first(p, "outFunds")?.opt("amount")
        var fee: String? = plain(p.opt("fee") ?: p.opt("maxFee"))
        if (fee == null && p.has("fileGasFeeCap") && p.has("fileGasLimit"))
            fee = p.dec("fileGasFeeCap").multiply(p.dec("fileGasLimit")).toPlainString()
        val nonce = nonceKeys.firstNotNullOfOrNull { p.opt(it) } ?: p.opt("dotAccountInfo")?.asJsonObject?.opt("nonce")
            ?: p.opt("signParams")?.asJsonObject?.opt("headBlockId")
        val b = jsonOf(
            "currency" to c.name, "chain" to c.chain, "testNet" to testNet, "from" to from, "to" to to,
            "amount" to plain(amount), "fee" to fee, "nonce" to nonce, "memo" to p.opt("memo"),
        )
        if (p.has("unspends") && p.has("receivers")) {
            val (outputs, paid) = spend(c, p)
            b.add("inputs", p.array("unspends"))
            b.add("outputs", outputs)
            b.addProperty("feeRate", plain(p.opt("fee")))
            b.addProperty("fee", paid.stripTrailingZeros().toPlainString())
        }
        b.add("params", params)
        return b
    }

    private fun envelope(c: StandinCurrency, body: JsonObject, key: ByteArray?): String {
        val text = body.toString()
        val env = jsonOf("standin" to MARK, "body" to text, "scheme" to if (c.family in ed25519Families) "ed25519" else "secp256k1")
        if (key != null) {
            val bytes = text.toByteArray(Charsets.UTF_8)
            if (c.family in ed25519Families) {
                val priv = Ed25519PrivateKeyParameters(key, 0)
                val signer = Ed25519Signer().apply { init(true, priv); update(bytes, 0, bytes.size) }
                env.addProperty("publicKey", Numeric.toHexStringNoPrefix(priv.generatePublicKey().encoded))
                env.addProperty("signature", Numeric.toHexStringNoPrefix(signer.generateSignature()))
            } else {
                val ec = ECKey.fromPrivate(key, true)
                env.addProperty("publicKey", ec.publicKeyAsHex)
                env.addProperty("signature", Numeric.toHexStringNoPrefix(ec.sign(Sha256Hash.of(bytes)).encodeToDER()))
            }
        }
        return Numeric.toHexStringNoPrefix(env.toString().toByteArray(Charsets.UTF_8))
    }

    fun sign(c: StandinCurrency, key: ByteArray, p: JsonObject, testNet: Boolean): String {
        val from = StandinAddresses.account(c, testNet, key).first
        if (c.name == "BRC20") return brc20(c, key, p, testNet, from)
        return envelope(c, body(c, p, testNet, from), key)
    }

    fun unsigned(c: StandinCurrency, p: JsonObject, testNet: Boolean): String =
        envelope(c, body(c, p, testNet, p.optStr("fromAddress") ?: ""), null)

    /** BRC20: a commit paying each reveal input, then [repeat] reveals paying inscriptionTxValue to toAddress. */
    private fun brc20(c: StandinCurrency, key: ByteArray, p: JsonObject, testNet: Boolean, from: String): String {
        val rate = p.dec("fee")
        val revealFee = rate.multiply(BigDecimal(200)).divide(BigDecimal(1000)).setScale(8, RoundingMode.UP)
        val revealValue = p.dec("inscriptionTxValue").add(revealFee)
        val repeat = (p.optLong("repeat") ?: 1L).coerceAtLeast(1L).toInt()
        val commitParams = jsonOf(
            "unspends" to p.array("unspends"), "changeAddress" to (p.optStr("changeAddress") ?: ""), "fee" to rate,
            "receivers" to (1..repeat).map { jsonOf("address" to from, "value" to revealValue) },
            "inscriptionData" to p.opt("inscriptionData"),
        )
        val commitBody = body(c, commitParams, testNet, from)
        val commit = envelope(c, commitBody, key)
        val commitTxid = Sha256Hash.of(commitBody.toString().toByteArray(Charsets.UTF_8)).toString()
        val reveals = (0 until repeat).map { i ->
            val b = jsonOf(
                "currency" to c.name, "chain" to c.chain, "testNet" to testNet, "from" to from,
                "to" to p.str("toAddress"), "amount" to p.dec("inscriptionTxValue").toPlainString(),
                "fee" to revealFee.toPlainString(), "nonce" to null, "memo" to null,
                "inputs" to listOf(jsonOf("address" to from, "txHash" to commitTxid, "txOutputN" to i, "txValue" to revealValue)),
                "outputs" to listOf(jsonOf("address" to p.str("toAddress"), "value" to p.dec("inscriptionTxValue"))),
                "inscriptionData" to p.opt("inscriptionData"),
            )
            envelope(c, b, key)
        }
        return jsonOf("feeTx" to commit, "inscribeTxes" to reveals).toString()
    }

    // ---- decoding ----
    /** The envelope of a stand-in transaction, or null when [tx] is not one. */
    fun envelopeOf(tx: String): JsonObject? {
        val hex = tx.trim().removePrefix("0x")
        if (hex.length < 4 || hex.length % 2 != 0 || !hex.startsWith("7b")) return null
        val text = runCatching { String(Numeric.hexStringToByteArray(hex), Charsets.UTF_8) }.getOrNull() ?: return null
        val env = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return null
        return env.takeIf { it.optStr("standin") == MARK }
    }

    private fun verified(env: JsonObject, bytes: ByteArray): Boolean {
        val pub = env.optStr("publicKey") ?: return false
        val sig = env.optStr("signature") ?: return false
        return runCatching {
            if (env.optStr("scheme") == "ed25519") {
                Ed25519Signer().apply { init(false, Ed25519PublicKeyParameters(Numeric.hexStringToByteArray(pub), 0)); update(bytes, 0, bytes.size) }
                    .verifySignature(Numeric.hexStringToByteArray(sig))
            } else {
                ECKey.fromPublicOnly(Numeric.hexStringToByteArray(pub)).verify(Sha256Hash.of(bytes).bytes, Numeric.hexStringToByteArray(sig))
            }
        }.getOrDefault(false)
    }

    fun decode(env: JsonObject): JsonObject {
        val text = env.str("body")
        val bytes = text.toByteArray(Charsets.UTF_8)
        val txid = Sha256Hash.of(bytes).toString()
        val body = JsonParser.parseString(text).asJsonObject
        val out = JsonObject()
        out.addProperty("txid", txid)
        body.entrySet().forEach { (k, v) -> out.add(k, v) }
        out.addProperty("publicKey", env.optStr("publicKey"))
        out.addProperty("signature", env.optStr("signature"))
        out.addProperty("verified", verified(env, bytes))
        val inputs = body.opt("inputs")?.asJsonArray?.map { it.asJsonObject } ?: return out
        val outputs = body.opt("outputs")?.asJsonArray?.map { it.asJsonObject } ?: emptyList()
        if (body.optStr("currency") == "ADA") {
            out.addProperty("id", txid)
            out.add("tx", jsonOf(
                "inputs" to inputs.map { jsonOf("id" to it.str("txHash"), "index" to (it.opt("txOutputN")?.asInt ?: 0)) },
                "outputs" to outputs.mapIndexed { i, o ->
                    jsonOf("txHash" to txid, "address" to o.str("address"), "amount" to o.dec("value").stripTrailingZeros().toPlainString(), "index" to i)
                },
                "fee" to body.optStr("fee"), "ttl" to body.getAsJsonObject("params").optLong("adaSlotNo"),
                "certificates" to null, "withdrawals" to null, "update" to null, "metadata_hash" to null,
            ))
            out.add("witnessSet", jsonOf("VKeyWitnessSet" to listOf(jsonOf("Signature" to env.optStr("signature"), "VKey" to env.optStr("publicKey")))))
            out.add("metadata", null)
        } else {
            out.addProperty("version", 1)
            out.addProperty("locktime", 0)
            out.add("vin", toJson(inputs.map {
                jsonOf("txid" to it.str("txHash"), "vout" to (it.opt("txOutputN")?.asInt ?: 0),
                    "scriptSig" to jsonOf("asm" to "", "hex" to ""), "sequence" to 4294967295L)
            }))
            out.add("vout", toJson(outputs.mapIndexed { i, o ->
                jsonOf("n" to i, "value" to o.dec("value").toDouble(), "scriptPubKey" to jsonOf(
                    "addresses" to listOf(o.str("address")), "asm" to "", "hex" to "", "reqSigs" to 1, "type" to "standin"))
            }))
        }
        return out
    }

    /** Solana createWithSeed under the system program: sha256(base || seed || 32 zero bytes), base58. */
    fun solNonceAccount(mainAccount: String, seed: String): String {
        val base = Base58.decode(mainAccount.trim())
        require(base.size == 32) { "invalid Solana address: $mainAccount" }
        val s = seed.toByteArray(Charsets.UTF_8)
        require(s.size <= 32) { "seed longer than 32 bytes" }
        return Base58.encode(Sha256Hash.hash(base + s + ByteArray(32)))
    }
}
