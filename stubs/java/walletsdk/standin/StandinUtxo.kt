/*
 * Stand-in for the native wallet library libwallet-sdk (no registry serves it): Bitcoin-family
 * transactions signed with bitcoinj for BTC, LTC, DOGE, DASH and OMNI (Omni simple send on BTC),
 * from BtcTxParams / OmniTxParams: the unspent outputs given as inputs (P2PKH, or P2WPKH on BTC and
 * LTC), the receivers, and the change back to changeAddress (else the first input's address) when it
 * is not dust. "fee" is a rate per 1000 bytes, as UnspentService uses it with bitcoinEstimateSize:
 * the fee paid is rate x estimated size / 1000. Also the size estimate, the unspent selection of
 * getBestUtxos and decodeTransaction in the BitcoinTransaction form (txid, version, locktime, vin,
 * vout; OMNI adds "omni"). Reached from stubs/wallet-sdk/wallet_sdk.c through WalletSdkStandin.
 */
package walletsdk.standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import org.bitcoinj.core.Address
import org.bitcoinj.core.Coin
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.NetworkParameters
import org.bitcoinj.core.Sha256Hash
import org.bitcoinj.core.Transaction
import org.bitcoinj.core.TransactionWitness
import org.bitcoinj.core.Utils
import org.bitcoinj.params.MainNetParams
import org.bitcoinj.params.TestNet3Params
import org.bitcoinj.script.Script
import org.bitcoinj.script.ScriptBuilder
import org.bitcoinj.script.ScriptPattern
import wallet.coins.bitcoin.Networks
import wallet.common.util.HexUtil

/**
 * Builds, signs and decodes BTC, LTC, DOGE, DASH and OMNI transactions with bitcoinj, choosing
 * network parameters by the currency's chain. `build` turns the unspends and receivers into
 * outputs; for OMNI these are instead a 546-satoshi output to toAddress plus an OP_RETURN payload.
 * It prices each input at 148 bytes, or 68 for P2WPKH, and each output at 9 plus its script
 * length. The fee is rate × size / 1000 rounded up in satoshis: rate 0.0001 and 226 bytes give
 * 2260. Change is added only when it reaches the dust limit, 546 satoshis or 1,000,000 on DOGE.
 * `sign` checks that the key's hash matches each input script before filling it, then verifies the
 * transaction. Both `sign` and `unsigned` record the txid's network in StandinSigning, which
 * `decode` reads to reparse the bytes under that network. `bestUtxos` adds the largest unspents
 * until they cover the outputs plus the fee for a size that assumes a change output.
 */
internal object StandinUtxo {
    private val real = setOf("BTC", "LTC", "DOGE", "DASH", "OMNI")

    fun handles(c: StandinCurrency) = c.name in real

    private val ltcMain by lazy { Networks.LitecoinMainNetParams() }
    private val ltcTest by lazy { Networks.LitecoinTestNet3Params() }
    private val dogeMain by lazy { Networks.DogecoinMainNetParams() }
    private val dogeTest by lazy { Networks.DogecoinTestNet3Params() }
    private val dashMain by lazy { Networks.DashcoinMainNetParams() }
    private val dashTest by lazy { Networks.DashcoinTestNet3Params() }

    fun network(c: StandinCurrency, testNet: Boolean): NetworkParameters = when (c.chain) {
        "BTC" -> if (testNet) TestNet3Params.get() else MainNetParams.get()
        "LTC" -> if (testNet) ltcTest else ltcMain
        "DOGE" -> if (testNet) dogeTest else dogeMain
        "DASH" -> if (testNet) dashTest else dashMain
        else -> throw IllegalArgumentException("${c.name} is not signed with bitcoinj here")
    }

    private fun dust(c: StandinCurrency) = if (c.chain == "DOGE") 1_000_000L else 546L

    /** One unspent output of the params (wallet.proxy.libobj.Unspent). */
    class Input(val address: String, val txHash: String, val n: Int, val value: BigDecimal, val json: JsonObject)

    fun inputs(p: JsonObject): List<Input> = p.array("unspends").map {
        val o = it.asJsonObject
        Input(o.str("address"), o.str("txHash"), o.opt("txOutputN")?.asInt ?: 0, o.dec("txValue"), o)
    }

    fun sat(v: BigDecimal): Long = v.movePointRight(8).setScale(0, RoundingMode.HALF_UP).longValueExact()

    // ---- sizes ----
    private fun scriptOf(net: NetworkParameters?, address: String): Script? =
        if (net == null || address.isBlank()) null else runCatching { ScriptBuilder.createOutputScript(Address.fromString(net, address.trim())) }.getOrNull()

    /** Bytes one input adds: P2WPKH 68 (virtual), taproot key path 58, else P2PKH 148. */
    private fun inputSize(script: Script?, c: StandinCurrency): Int = when {
        script != null && ScriptPattern.isP2WPKH(script) -> 68
        script != null && ScriptPattern.isP2TR(script) -> 58
        script == null && c.family == Family.TAPROOT -> 58
        else -> 148
    }

    private fun outputSize(script: Script?) = if (script == null) 34 else 9 + script.program.size

    private fun netOrNull(c: StandinCurrency, testNet: Boolean) = if (handles(c)) network(c, testNet) else null

    /** Estimated size: 10 bytes + inputs + outputs (+ a change output like the first input's). */
    fun estimateSize(currency: String, inputCount: Int, outputsJson: String, needChange: Boolean, testNet: Boolean): Long {
        val c = StandinCurrencies.get(currency)
        StandinSigning.lastTestNet = testNet
        val net = netOrNull(c, testNet)
        val outputs = jsonArray(outputsJson).map { scriptOf(net, it.asString) }
        return (10L + inputCount.toLong() * inputSize(null, c) + outputs.sumOf { outputSize(it) } +
                if (needChange) 34 else 0)
    }

    private fun jsonArray(text: String): JsonArray = com.google.gson.JsonParser.parseString(text).asJsonArray

    private fun feeSat(rate: BigDecimal, size: Long): Long =
        rate.multiply(BigDecimal.valueOf(size)).divide(BigDecimal(1000)).movePointRight(8)
            .setScale(0, RoundingMode.UP).longValueExact()

    /**
     * Largest unspents first until they cover the receivers and the fee at [feeRate] per 1000
     * bytes; answers BtcTxParams JSON with the chosen unspents and the rate as fee.
     */
    fun bestUtxos(currency: String, unspents: String, receivers: String, feeRate: String, changeAddress: String, testNet: Boolean): String {
        val c = StandinCurrencies.get(currency)
        StandinSigning.lastTestNet = testNet
        val net = netOrNull(c, testNet)
        val all = inputs(jsonOf("unspends" to jsonArray(unspents))).sortedByDescending { it.value }
        val outs = jsonArray(receivers).map { it.asJsonObject }
        val rate = BigDecimal(feeRate)
        val outSat = outs.sumOf { sat(it.dec("value")) }
        val outBytes = outs.sumOf { outputSize(scriptOf(net, it.optStr("address") ?: "")) }
        val chosen = ArrayList<Input>()
        var inSat = 0L
        var inBytes = 0L
        for (u in all) {
            chosen.add(u)
            inSat += sat(u.value)
            inBytes += inputSize(scriptOf(net, u.address), c)
            if (inSat >= outSat + feeSat(rate, 10 + inBytes + outBytes + 34)) {
                val result = JsonObject()
                result.add("unspends", toJson(chosen.map { it.json }))
                result.add("receivers", toJson(outs))
                result.addProperty("changeAddress", changeAddress)
                result.addProperty("fee", rate)
                return result.toString()
            }
        }
        throw IllegalStateException("insufficient funds: unspents do not cover ${StandinSigning.fromUnits(outSat.toBigInteger(), 8)} plus the fee")
    }

    // ---- building and signing ----
    private fun build(c: StandinCurrency, p: JsonObject, testNet: Boolean): Pair<Transaction, List<Input>> {
        val net = network(c, testNet)
        val ins = inputs(p)
        require(ins.isNotEmpty()) { "params: unspends is empty" }
        val tx = Transaction(net)
        val outs = ArrayList<Pair<Long, Script>>()
        if (c.name == "OMNI") {
            outs.add(546L to scriptOf(net, p.str("toAddress"))!!)
            val payload = HexUtil.getOmniHex(p.dec("amount").toPlainString(), p.str("commonContractAddress").trim().toInt())
            outs.add(0L to ScriptBuilder.createOpReturnScript(payload))
        } else {
            p.array("receivers").forEach {
                val r = it.asJsonObject
                val script = scriptOf(net, r.str("address")) ?: throw IllegalArgumentException("invalid ${c.name} address: ${r.str("address")}")
                outs.add(sat(r.dec("value")) to script)
            }
        }
        require(outs.isNotEmpty()) { "params: no receivers" }
        val changeText = p.optStr("changeAddress")?.takeIf { it.isNotBlank() } ?: ins[0].address
        val changeScript = scriptOf(net, changeText) ?: throw IllegalArgumentException("invalid change address: $changeText")
        val inSat = ins.sumOf { sat(it.value) }
        val outSat = outs.sumOf { it.first }
        val rate = p.dec("fee")
        val baseSize = 10L + ins.sumOf { inputSize(scriptOf(net, it.address), c).toLong() } + outs.sumOf { outputSize(it.second).toLong() }
        val change = inSat - outSat - feeSat(rate, baseSize + outputSize(changeScript))
        if (inSat - outSat - feeSat(rate, baseSize) < 0)
            throw IllegalStateException("insufficient funds: inputs ${StandinSigning.fromUnits(inSat.toBigInteger(), 8)} do not cover the outputs and the fee")
        ins.forEach { tx.addInput(Sha256Hash.wrap(it.txHash), it.n.toLong(), ScriptBuilder.createEmpty()) }
        outs.forEach { tx.addOutput(Coin.valueOf(it.first), it.second) }
        if (change >= dust(c)) tx.addOutput(Coin.valueOf(change), changeScript)
        return tx to ins
    }

    fun sign(c: StandinCurrency, key: ByteArray, p: JsonObject, testNet: Boolean): String {
        val net = network(c, testNet)
        val ec = ECKey.fromPrivate(key, true)
        val (tx, ins) = build(c, p, testNet)
        ins.forEachIndexed { i, u ->
            val script = scriptOf(net, u.address) ?: throw IllegalArgumentException("invalid input address: ${u.address}")
            val input = tx.getInput(i.toLong())
            when {
                ScriptPattern.isP2PKH(script) -> {
                    require(ScriptPattern.extractHashFromP2PKH(script).contentEquals(ec.pubKeyHash)) { "the private key does not own ${u.address}" }
                    input.scriptSig = ScriptBuilder.createInputScript(tx.calculateSignature(i, ec, script, Transaction.SigHash.ALL, false), ec)
                }
                ScriptPattern.isP2WPKH(script) -> {
                    require(ScriptPattern.extractHashFromP2WH(script).contentEquals(ec.pubKeyHash)) { "the private key does not own ${u.address}" }
                    val sig = tx.calculateWitnessSignature(i, ec, ScriptBuilder.createP2PKHOutputScript(ec), Coin.valueOf(sat(u.value)), Transaction.SigHash.ALL, false)
                    input.witness = TransactionWitness.redeemP2WPKH(sig, ec)
                }
                else -> throw IllegalArgumentException("the stand-in signs P2PKH and P2WPKH inputs only: ${u.address}")
            }
        }
        tx.verify()
        StandinSigning.remember(tx.txId.toString(), testNet)
        return Utils.HEX.encode(tx.bitcoinSerialize())
    }

    fun unsigned(c: StandinCurrency, p: JsonObject, testNet: Boolean): String {
        val tx = build(c, p, testNet).first
        StandinSigning.remember(tx.txId.toString(), testNet)
        return Utils.HEX.encode(tx.bitcoinSerialize())
    }

    // ---- decoding ----
    private fun typeOf(s: Script) = when {
        ScriptPattern.isP2PKH(s) -> "pubkeyhash"
        ScriptPattern.isP2SH(s) -> "scripthash"
        ScriptPattern.isP2WPKH(s) -> "witness_v0_keyhash"
        ScriptPattern.isP2WSH(s) -> "witness_v0_scripthash"
        ScriptPattern.isP2TR(s) -> "witness_v1_taproot"
        ScriptPattern.isOpReturn(s) -> "nulldata"
        ScriptPattern.isP2PK(s) -> "pubkey"
        else -> "nonstandard"
    }

    fun decode(c: StandinCurrency, hex: String): JsonObject {
        val bytes = Utils.HEX.decode(hex.trim().removePrefix("0x").lowercase())
        val txid = Transaction(MainNetParams.get(), bytes).txId.toString()
        val net = network(c, StandinSigning.networkOf(txid))
        val tx = Transaction(net, bytes)
        val vin = tx.inputs.map { input ->
            val o = jsonOf(
                "txid" to input.outpoint.hash.toString(), "vout" to input.outpoint.index,
                "scriptSig" to jsonOf("asm" to runCatching { input.scriptSig.toString() }.getOrDefault(""), "hex" to Utils.HEX.encode(input.scriptBytes)),
                "sequence" to input.sequenceNumber,
            )
            if (input.hasWitness()) o.add("txinwitness", toJson((0 until input.witness.pushCount).map { Utils.HEX.encode(input.witness.getPush(it)) }))
            o
        }
        var omni: JsonObject? = null
        val vout = tx.outputs.map { output ->
            val script = output.scriptPubKey
            val address = runCatching { script.getToAddress(net, false).toString() }.getOrNull()
            if (ScriptPattern.isOpReturn(script) && script.chunks.size > 1) {
                val data = script.chunks[1].data
                if (data != null && data.size >= 20 && Utils.HEX.encode(data.copyOfRange(0, 4)) == "6f6d6e69") {
                    val property = java.nio.ByteBuffer.wrap(data, 4, 8).long
                    val amount = java.nio.ByteBuffer.wrap(data, 12, 8).long
                    omni = jsonOf("propertyId" to property, "amount" to StandinSigning.fromUnits(amount.toBigInteger(), 8))
                }
            }
            jsonOf(
                "value" to output.value.value / 1e8, "n" to output.index,
                "scriptPubKey" to jsonOf(
                    "asm" to script.toString(), "hex" to Utils.HEX.encode(script.program),
                    "reqSigs" to if (address != null) 1 else 0, "type" to typeOf(script),
                    "addresses" to listOfNotNull(address),
                ),
            )
        }
        val out = jsonOf(
            "txid" to txid, "hash" to tx.wTxId.toString(), "version" to tx.version, "size" to bytes.size,
            "vsize" to tx.vsize, "locktime" to tx.lockTime, "vin" to vin, "vout" to vout,
        )
        omni?.let { o ->
            // the Omni reference is the first output paying someone (the project's own order)
            o.add("referenceAddress", vout.firstOrNull { it.getAsJsonObject("scriptPubKey").getAsJsonArray("addresses").size() > 0 }
                ?.getAsJsonObject("scriptPubKey")?.getAsJsonArray("addresses")?.get(0))
            out.add("omni", o)
        }
        return out
    }
}
