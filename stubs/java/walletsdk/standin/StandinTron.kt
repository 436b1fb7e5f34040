/*
 * Stand-in for the native wallet library libwallet-sdk (no registry serves it): TRON transactions
 * built with trident's protocol messages from TrxTxParams / Trc20TxParams. TRX transfer (1), account
 * activation (0), freeze/unfreeze V1 (11/12) and V2 (54/55), withdraw of expired unfreezes (56),
 * resource delegation (57/58) and TRC20 transfer(address,uint256) through TriggerSmartContract (31,
 * fee_limit = fee). References the block given in tronBlockData; the signature is secp256k1 over
 * sha256(raw_data), r||s||v. The transaction is written as protobuf hex; decodeTransaction answers
 * {txID, raw_data{contract[{type, parameter{type_url, value}}], ...}, signature, from, to, value,
 * amount (TRX), contractAddress, memo}. calculateTrxTxLength answers the signed size plus 64, the
 * bytes a transaction's bandwidth is charged for. Reached from stubs/wallet-sdk/wallet_sdk.c through
 * WalletSdkStandin.
 */
package walletsdk.standin

import com.google.gson.JsonObject
import com.google.protobuf.Any as ProtoAny
import com.google.protobuf.ByteString
import com.google.protobuf.Message
import java.math.BigInteger
import java.nio.ByteBuffer
import org.bitcoinj.core.Base58
import org.bitcoinj.core.Sha256Hash
import org.tron.trident.proto.Chain
import org.tron.trident.proto.Common
import org.tron.trident.proto.Contract
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

/**
 * Builds, signs, sizes and decodes TRON transactions from a params object. `contract` turns
 * tronContractType and the addresses into one contract message; TRC20 or type 31 always becomes a
 * TriggerSmartContract carrying transfer call data. `raw` then wraps that message with a reference
 * to tronBlockData: the last two bytes of blockNumber and bytes 8 to 16 of blockId. If expireTime
 * is missing or not positive, expiration is the block time plus ten hours. Type 31 also gets a fee
 * limit of fee×10^6, or 100,000,000 when fee is absent. `sign`, `unsigned` and `txLength` each
 * rebuild `raw` and stamp it with the current time, so two calls with the same params give
 * different bytes and txIDs; `txLength` sizes the transaction with a zeroed 65-byte signature.
 * `decode` parses the hex back, takes txID as sha256 of the raw data, and fills from, to, value
 * and amount from the first contract only.
 */
internal object StandinTron {
    /** A TRON address (base58check T..., or hex 41...) as its 21 bytes. */
    private fun address(text: String): ByteString {
        val s = text.trim()
        val bytes = if (s.startsWith("T")) Base58.decodeChecked(s) else Numeric.hexStringToByteArray(s)
        require(bytes.size == 21 && bytes[0] == 0x41.toByte()) { "invalid TRON address: $text" }
        return ByteString.copyFrom(bytes)
    }

    private fun base58(bytes: ByteString): String? =
        if (bytes.size() == 21) Base58.encodeChecked(0x41, bytes.toByteArray().copyOfRange(1, 21)) else null

    private fun sun(p: JsonObject) = StandinSigning.units(p.dec("amount"), 6).toLong()

    private fun trc20Data(to: ByteString, value: BigInteger): ByteString {
        val word = { b: ByteArray -> ByteArray(32 - b.size) + b }
        return ByteString.copyFrom(
            Numeric.hexStringToByteArray("a9059cbb") + word(to.toByteArray().copyOfRange(1, 21)) +
                    word(Numeric.toBytesPadded(value, 32))
        )
    }

    private fun contract(c: StandinCurrency, p: JsonObject): Pair<Int, Message> {
        val type = p.opt("tronContractType")?.asInt ?: 1
        val owner = address(p.str("fromAddress"))
        val to = p.optStr("toAddress")?.takeIf { it.isNotBlank() }?.let(::address)
        val resource = Common.ResourceCode.forNumber(p.opt("tronFreezeResourceCode")?.asInt ?: 0) ?: Common.ResourceCode.BANDWIDTH
        fun target() = to ?: throw IllegalArgumentException("params: toAddress is missing")
        if (c.name == "TRC20" || type == 31) {
            val value = StandinSigning.units(p.dec("amount"), p.long("commonTokenDecimal").toInt())
            return 31 to Contract.TriggerSmartContract.newBuilder().setOwnerAddress(owner)
                .setContractAddress(address(p.str("commonContractAddress"))).setData(trc20Data(target(), value)).build()
        }
        return type to when (type) {
            1 -> Contract.TransferContract.newBuilder().setOwnerAddress(owner).setToAddress(target()).setAmount(sun(p)).build()
            0 -> Contract.AccountCreateContract.newBuilder().setOwnerAddress(owner).setAccountAddress(target()).build()
            11 -> Contract.FreezeBalanceContract.newBuilder().setOwnerAddress(owner).setFrozenBalance(sun(p))
                .setFrozenDuration((p.opt("tronFrozenDuration")?.asLong ?: 3L)).setResource(resource)
                .apply { if (to != null && to != owner) setReceiverAddress(to) }.build()
            12 -> Contract.UnfreezeBalanceContract.newBuilder().setOwnerAddress(owner).setResource(resource)
                .apply { if (to != null && to != owner) setReceiverAddress(to) }.build()
            54 -> Contract.FreezeBalanceV2Contract.newBuilder().setOwnerAddress(owner).setFrozenBalance(sun(p)).setResource(resource).build()
            55 -> Contract.UnfreezeBalanceV2Contract.newBuilder().setOwnerAddress(owner).setUnfreezeBalance(sun(p)).setResource(resource).build()
            56 -> Contract.WithdrawExpireUnfreezeContract.newBuilder().setOwnerAddress(owner).build()
            57 -> Contract.DelegateResourceContract.newBuilder().setOwnerAddress(owner).setReceiverAddress(target())
                .setBalance(sun(p)).setResource(resource).build()
            58 -> Contract.UnDelegateResourceContract.newBuilder().setOwnerAddress(owner).setReceiverAddress(target())
                .setBalance(sun(p)).setResource(resource).build()
            else -> throw IllegalArgumentException("TRON contract type $type is not supported by the stand-in")
        }
    }

    private fun raw(c: StandinCurrency, p: JsonObject): Chain.Transaction.raw {
        val (type, message) = contract(c, p)
        val block = p.opt("tronBlockData")?.asJsonObject ?: throw IllegalArgumentException("params: tronBlockData is missing")
        val blockId = Numeric.hexStringToByteArray(block.str("blockId"))
        require(blockId.size == 32) { "params: tronBlockData.blockId must be 32 bytes" }
        val number = block.long("blockNumber")
        val blockTime = block.optLong("blockTimeStamp") ?: System.currentTimeMillis()
        val expiration = p.optLong("expireTime")?.takeIf { it > 0 } ?: (blockTime + 10 * 60 * 60 * 1000L)
        val builder = Chain.Transaction.raw.newBuilder()
            .addContract(
                Chain.Transaction.Contract.newBuilder()
                    .setType(Chain.Transaction.Contract.ContractType.forNumber(type))
                    .setParameter(ProtoAny.pack(message))
            )
            .setRefBlockBytes(ByteString.copyFrom(ByteBuffer.allocate(8).putLong(number).array().copyOfRange(6, 8)))
            .setRefBlockHash(ByteString.copyFrom(blockId.copyOfRange(8, 16)))
            .setExpiration(expiration)
            .setTimestamp(System.currentTimeMillis())
        p.optStr("memo")?.takeIf { it.isNotEmpty() }?.let { builder.setData(ByteString.copyFromUtf8(it)) }
        if (type == 31) {
            val fee = p.opt("fee")?.asBigDecimal?.takeIf { it.signum() > 0 }
            builder.setFeeLimit(if (fee != null) StandinSigning.units(fee, 6).toLong() else 100_000_000L)
        }
        return builder.build()
    }

    private fun signature(raw: Chain.Transaction.raw, key: ByteArray): ByteString {
        val sig = Sign.signMessage(Sha256Hash.hash(raw.toByteArray()), ECKeyPair.create(key), false)
        return ByteString.copyFrom(sig.r + sig.s + sig.v)
    }

    fun sign(c: StandinCurrency, key: ByteArray, p: JsonObject): String {
        val raw = raw(c, p)
        return Numeric.toHexStringNoPrefix(Chain.Transaction.newBuilder().setRawData(raw).addSignature(signature(raw, key)).build().toByteArray())
    }

    fun unsigned(c: StandinCurrency, p: JsonObject): String =
        Numeric.toHexStringNoPrefix(Chain.Transaction.newBuilder().setRawData(raw(c, p)).build().toByteArray())

    /** Bandwidth bytes: the transaction with one 65-byte signature, plus 64. */
    fun txLength(currency: String, params: String): Long {
        val raw = raw(StandinCurrencies.get(currency), StandinSigning.json(params))
        return Chain.Transaction.newBuilder().setRawData(raw).addSignature(ByteString.copyFrom(ByteArray(65))).build()
            .serializedSize + 64L
    }

    // ---- decoding ----
    private fun fieldsOf(message: Message): JsonObject {
        val o = JsonObject()
        message.allFields.forEach { (field, value) ->
            val name = field.name
            when (value) {
                is ByteString -> if (name.endsWith("address")) o.addProperty(name, base58(value) ?: Numeric.toHexStringNoPrefix(value.toByteArray()))
                else o.addProperty(name, Numeric.toHexStringNoPrefix(value.toByteArray()))
                is Number -> o.addProperty(name, value)
                is Boolean -> o.addProperty(name, value)
                else -> o.addProperty(name, value.toString())
            }
        }
        return o
    }

    fun decode(hex: String): JsonObject {
        val tx = Chain.Transaction.parseFrom(Numeric.hexStringToByteArray(hex))
        val raw = tx.rawData
        val rawJson = jsonOf(
            "ref_block_bytes" to Numeric.toHexStringNoPrefix(raw.refBlockBytes.toByteArray()),
            "ref_block_hash" to Numeric.toHexStringNoPrefix(raw.refBlockHash.toByteArray()),
            "expiration" to raw.expiration, "timestamp" to raw.timestamp,
        )
        if (raw.feeLimit > 0) rawJson.addProperty("fee_limit", raw.feeLimit)
        if (!raw.data.isEmpty) rawJson.addProperty("data", Numeric.toHexStringNoPrefix(raw.data.toByteArray()))
        val out = jsonOf("txID" to Numeric.toHexStringNoPrefix(Sha256Hash.hash(raw.toByteArray())))
        if (!raw.data.isEmpty) out.addProperty("memo", raw.data.toStringUtf8())
        val contracts = raw.contractList.map { contract ->
            val any = contract.parameter
            val message: Message? = when (contract.type) {
                Chain.Transaction.Contract.ContractType.TransferContract -> any.unpack(Contract.TransferContract::class.java)
                Chain.Transaction.Contract.ContractType.TriggerSmartContract -> any.unpack(Contract.TriggerSmartContract::class.java)
                Chain.Transaction.Contract.ContractType.AccountCreateContract -> any.unpack(Contract.AccountCreateContract::class.java)
                Chain.Transaction.Contract.ContractType.FreezeBalanceContract -> any.unpack(Contract.FreezeBalanceContract::class.java)
                Chain.Transaction.Contract.ContractType.UnfreezeBalanceContract -> any.unpack(Contract.UnfreezeBalanceContract::class.java)
                Chain.Transaction.Contract.ContractType.FreezeBalanceV2Contract -> any.unpack(Contract.FreezeBalanceV2Contract::class.java)
                Chain.Transaction.Contract.ContractType.UnfreezeBalanceV2Contract -> any.unpack(Contract.UnfreezeBalanceV2Contract::class.java)
                Chain.Transaction.Contract.ContractType.WithdrawExpireUnfreezeContract -> any.unpack(Contract.WithdrawExpireUnfreezeContract::class.java)
                Chain.Transaction.Contract.ContractType.DelegateResourceContract -> any.unpack(Contract.DelegateResourceContract::class.java)
                Chain.Transaction.Contract.ContractType.UnDelegateResourceContract -> any.unpack(Contract.UnDelegateResourceContract::class.java)
                else -> null
            }
            if (contract === raw.contractList.first() && message != null) summary(message, out)
            jsonOf(
                "type" to contract.type.name,
                "parameter" to jsonOf("type_url" to any.typeUrl, "value" to (message?.let(::fieldsOf) ?: JsonObject())),
            )
        }
        rawJson.add("contract", toJson(contracts))
        out.add("raw_data", rawJson)
        out.addProperty("raw_data_hex", Numeric.toHexStringNoPrefix(raw.toByteArray()))
        out.add("signature", toJson(tx.signatureList.map { Numeric.toHexStringNoPrefix(it.toByteArray()) }))
        return out
    }

    /** from / to / value (smallest units) / amount (TRX) / contractAddress of the first contract. */
    private fun summary(message: Message, out: JsonObject) {
        when (message) {
            is Contract.TriggerSmartContract -> {
                out.addProperty("from", base58(message.ownerAddress))
                out.addProperty("contractAddress", base58(message.contractAddress))
                val data = message.data.toByteArray()
                if (data.size >= 68 && Numeric.toHexStringNoPrefix(data.copyOfRange(0, 4)) == "a9059cbb") {
                    out.addProperty("to", base58(ByteString.copyFrom(byteArrayOf(0x41) + data.copyOfRange(16, 36))))
                    out.addProperty("value", BigInteger(1, data.copyOfRange(36, 68)).toString())
                }
            }
            else -> {
                val f = fieldsOf(message)
                out.addProperty("from", f.optStr("owner_address"))
                (f.optStr("to_address") ?: f.optStr("receiver_address") ?: f.optStr("account_address"))?.let { out.addProperty("to", it) }
                (f.opt("amount") ?: f.opt("frozen_balance") ?: f.opt("unfreeze_balance") ?: f.opt("balance"))?.asLong?.let {
                    out.addProperty("value", it.toString())
                    out.addProperty("amount", StandinSigning.fromUnits(BigInteger.valueOf(it), 6))
                }
            }
        }
    }
}
