/*
 * Stand-in for the native wallet library libwallet-sdk (no registry serves it): EVM transactions
 * signed with web3j. Ether and the chains' main coins, ERC20 transfer (params with a
 * commonContractAddress; a token currency's params without one, as the app's OP-stack L1 fee
 * estimate sends, pay the amount in the chain's coin), ERC721 safeTransferFrom and
 * ERC1155 safeTransferFrom / safeBatchTransferFrom, with a legacy (EIP-155) gas price or EIP-1559
 * fees (maxPriorityFeePerGas = priorityFee, maxFeePerGas = baseFee + priorityFee), from EthTxParams
 * and its subclasses. decodeTransaction answers the go-ethereum JSON form EthDecodeTransaction reads
 * (hex quantities), plus "from", "chainId" and a "transfer" summary {contract, to, value, tokenIds}.
 * Prefixed-message signatures are r||s||v with v 27/28. Reached from stubs/wallet-sdk/wallet_sdk.c
 * through WalletSdkStandin and StandinSigning.
 */
package walletsdk.standin

import com.google.gson.JsonObject
import java.math.BigInteger
import org.web3j.abi.FunctionEncoder
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.DynamicArray
import org.web3j.abi.datatypes.DynamicBytes
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.crypto.Credentials
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.Hash
import org.web3j.crypto.Keys
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.Sign
import org.web3j.crypto.SignedRawTransaction
import org.web3j.crypto.TransactionDecoder
import org.web3j.crypto.TransactionEncoder
import org.web3j.crypto.transaction.type.Transaction1559
import org.web3j.utils.Numeric

internal object StandinEvm {
    /** Chain ids, mainnet to testnet; the project's wallet.common.constant.Constants where it has them. */
    private val chainIds = mapOf(
        "ETH" to (1L to 4L), "ETC" to (61L to 63L), "ETHW" to (10001L to 10001L), "BNB" to (56L to 97L),
        "HT" to (128L to 256L), "OKT" to (66L to 65L), "FTM" to (250L to 4002L), "MATIC" to (137L to 80001L),
        "XDAI" to (100L to 100L), "ARB1" to (42161L to 421614L), "OPT" to (10L to 11155420L),
        "AVAXC" to (43114L to 43113L), "BONE" to (109L to 157L), "BASE" to (8453L to 84532L),
        "MERL" to (4200L to 686868L), "AMB" to (16718L to 22040L), "BOR" to (32520L to 64668L),
        "MATCH" to (698L to 699L), "WYZ" to (309075L to 309075L), "SONIC" to (146L to 57054L),
        "AB" to (36888L to 26888L), "ELY" to (1339L to 1338L),
    )

    fun chainId(c: StandinCurrency, testNet: Boolean): Long {
        val ids = chainIds[c.chain] ?: throw IllegalArgumentException("no chain id for ${c.chain}")
        return if (testNet) ids.second else ids.first
    }

    private fun u256(v: BigInteger) = Uint256(v)

    private fun encode(name: String, vararg args: Type<*>) = FunctionEncoder.encode(Function(name, args.toList(), emptyList()))

    /** The call: target, value in wei and input data, from the params' fields. */
    private fun call(c: StandinCurrency, p: JsonObject): Triple<String, BigInteger, String> {
        val to = p.str("toAddress")
        return when {
            c.name == "ERC1155" || p.has("erc1155BatchData") -> {
                val from = p.str("fromAddress")
                val batch = p.array("erc1155BatchData").map { it.asJsonObject }
                require(batch.isNotEmpty()) { "params: erc1155BatchData is empty" }
                val ids = batch.map { it.bigInt("tokenId") }
                val amounts = batch.map { it.bigInt("amount") }
                val data = if (batch.size == 1) encode(
                    "safeTransferFrom", Address(from), Address(to), u256(ids[0]), u256(amounts[0]), DynamicBytes(ByteArray(0))
                ) else encode(
                    "safeBatchTransferFrom", Address(from), Address(to),
                    DynamicArray(Uint256::class.java, ids.map(::u256)), DynamicArray(Uint256::class.java, amounts.map(::u256)),
                    DynamicBytes(ByteArray(0))
                )
                Triple(p.str("commonContractAddress"), BigInteger.ZERO, data)
            }
            p.has("ethereumTokenId") -> Triple(
                p.str("commonContractAddress"), BigInteger.ZERO,
                encode("safeTransferFrom", Address(p.str("fromAddress")), Address(to), u256(p.bigInt("ethereumTokenId")))
            )
            !p.optStr("commonContractAddress").isNullOrBlank() -> {
                val value = StandinSigning.units(p.dec("amount"), p.long("commonTokenDecimal").toInt())
                Triple(p.str("commonContractAddress"), BigInteger.ZERO, encode("transfer", Address(to), u256(value)))
            }
            else -> Triple(to, StandinSigning.units(p.dec("amount"), 18), "")
        }
    }

    private fun raw(c: StandinCurrency, p: JsonObject, testNet: Boolean): RawTransaction {
        val (target, value, data) = call(c, p)
        val nonce = p.bigInt("ethereumNonce")
        val gasLimit = p.bigInt("ethereumGasLimit")
        return if (p.has("baseFee") || p.has("priorityFee")) {
            val priority = p.opt("priorityFee")?.asBigInteger ?: BigInteger.ZERO
            val maxFee = (p.opt("baseFee")?.asBigInteger ?: BigInteger.ZERO).add(priority)
            RawTransaction.createTransaction(chainId(c, testNet), nonce, gasLimit, target, value, data, priority, maxFee)
        } else {
            RawTransaction.createTransaction(nonce, p.bigInt("ethereumGasPrice"), gasLimit, target, value, data)
        }
    }

    fun sign(c: StandinCurrency, key: ByteArray, p: JsonObject, testNet: Boolean): String {
        val raw = raw(c, p, testNet)
        return Numeric.toHexString(TransactionEncoder.signMessage(raw, chainId(c, testNet), Credentials.create(ECKeyPair.create(key))))
    }

    /** The unsigned encoding: EIP-155 form for a legacy transaction, the typed form for EIP-1559. */
    fun unsigned(c: StandinCurrency, p: JsonObject, testNet: Boolean): String {
        val raw = raw(c, p, testNet)
        return Numeric.toHexString(
            if (raw.type.isEip1559) TransactionEncoder.encode(raw) else TransactionEncoder.encode(raw, chainId(c, testNet))
        )
    }

    private fun hex(v: BigInteger?) = v?.let { Numeric.toHexStringWithPrefix(it) }

    private fun word(data: ByteArray, i: Int) = BigInteger(1, data.copyOfRange(4 + 32 * i, 4 + 32 * (i + 1)))

    private fun wordAddress(data: ByteArray, i: Int) = Numeric.toHexStringWithPrefixZeroPadded(word(data, i), 40)

    /** Reads a transfer call the stand-in writes; null for other input. */
    private fun transferOf(to: String?, value: BigInteger, input: String): JsonObject? {
        val data = Numeric.hexStringToByteArray(input)
        if (data.isEmpty()) return jsonOf("contract" to null, "to" to to, "value" to value.toString(), "amount" to StandinSigning.fromUnits(value, 18))
        if (data.size < 4) return null
        fun words(n: Int) = data.size >= 4 + 32 * n
        return when (Numeric.toHexStringNoPrefix(data.copyOfRange(0, 4))) {
            "a9059cbb" -> if (words(2)) jsonOf("contract" to to, "to" to wordAddress(data, 0), "value" to word(data, 1).toString()) else null
            "42842e0e", "23b872dd" -> if (words(3)) jsonOf(
                "contract" to to, "from" to wordAddress(data, 0), "to" to wordAddress(data, 1),
                "value" to "1", "tokenIds" to listOf(word(data, 2).toString())
            ) else null
            "f242432a" -> if (words(4)) jsonOf(
                "contract" to to, "from" to wordAddress(data, 0), "to" to wordAddress(data, 1),
                "value" to word(data, 3).toString(), "tokenIds" to listOf(word(data, 2).toString())
            ) else null
            "2eb2c2d6" -> if (words(5)) {
                fun list(offsetWord: Int): List<BigInteger> {
                    val start = 4 + word(data, offsetWord).toInt()
                    val n = BigInteger(1, data.copyOfRange(start, start + 32)).toInt()
                    return (0 until n).map { BigInteger(1, data.copyOfRange(start + 32 * (it + 1), start + 32 * (it + 2))) }
                }
                val ids = list(2)
                val amounts = list(3)
                jsonOf(
                    "contract" to to, "from" to wordAddress(data, 0), "to" to wordAddress(data, 1),
                    "value" to amounts.fold(BigInteger.ZERO, BigInteger::add).toString(),
                    "tokenIds" to ids.map { it.toString() }, "amounts" to amounts.map { it.toString() }
                )
            } else null
            else -> null
        }
    }

    fun decode(signedTx: String): JsonObject {
        val raw = TransactionDecoder.decode(signedTx)
        val tx1559 = raw.transaction as? Transaction1559
        val out = jsonOf(
            "type" to if (tx1559 != null) "0x2" else "0x0",
            "nonce" to hex(raw.nonce),
            "gasPrice" to if (tx1559 == null) hex(raw.gasPrice) else null,
            "maxPriorityFeePerGas" to tx1559?.let { hex(it.maxPriorityFeePerGas) },
            "maxFeePerGas" to tx1559?.let { hex(it.maxFeePerGas) },
            "gas" to hex(raw.gasLimit),
            "value" to hex(raw.value),
            "input" to Numeric.prependHexPrefix(raw.data ?: ""),
            "to" to raw.to,
            "hash" to Numeric.toHexString(Hash.sha3(Numeric.hexStringToByteArray(signedTx))),
        )
        if (raw is SignedRawTransaction) {
            val sig = raw.signatureData
            var v = BigInteger(1, sig.v)
            if (tx1559 != null && v >= BigInteger.valueOf(27)) v = v.subtract(BigInteger.valueOf(27))
            out.addProperty("v", hex(v))
            out.addProperty("r", Numeric.toHexString(sig.r))
            out.addProperty("s", Numeric.toHexString(sig.s))
            runCatching { raw.from }.getOrNull()?.let { out.addProperty("from", it) }
        }
        (tx1559?.chainId ?: (raw as? SignedRawTransaction)?.let { runCatching { it.chainId }.getOrNull() })
            ?.let { out.addProperty("chainId", hex(BigInteger.valueOf(it))) }
        transferOf(raw.to, raw.value ?: BigInteger.ZERO, raw.data ?: "")?.let { out.add("transfer", it) }
        return out
    }

    // ---- messages ----
    fun signPrefixedMessage(message: String, privateKey: String): String {
        val key = StandinSigning.privateKey(StandinCurrencies.get("ETH"), privateKey)
        val sig = Sign.signPrefixedMessage(message.toByteArray(Charsets.UTF_8), ECKeyPair.create(key))
        return Numeric.toHexString(sig.r + sig.s + sig.v)
    }

    /** Whether [signature] (r||s||v, v 0/1 or 27/28) over the prefixed [message] is [address]'s. */
    fun checkSignedMessage(message: String, signature: String, address: String): Boolean {
        val bytes = runCatching { Numeric.hexStringToByteArray(signature) }.getOrNull() ?: return false
        if (bytes.size != 65) return false
        var v = bytes[64].toInt() and 0xff
        if (v < 27) v += 27
        val data = Sign.SignatureData(v.toByte(), bytes.copyOfRange(0, 32), bytes.copyOfRange(32, 64))
        val key = runCatching { Sign.signedPrefixedMessageToKey(message.toByteArray(Charsets.UTF_8), data) }.getOrNull()
            ?: return false
        return ("0x" + Keys.getAddress(key)).equals(Numeric.prependHexPrefix(address.trim()), ignoreCase = true)
    }
}
