/*
 * Stand-in for the dispatch server (the server that hands withdraw orders to this signing device;
 * it can't be had here). This file: its HTTP endpoints, the paths of the app's Api, AppBusinessApi
 * and appManage, in the shapes the app's Params (request {"data": "<JSON text>", "sign": "<Base64
 * SHA256withRSA of data>"}) and BaseResult (answer {success, code: 200 ok, data, msg}) define.
 * Every answer is worked out from the request and the stand-in's state (StandInState); each
 * request's sign is checked against the registered device keys and a bad one is refused.
 */
package dispatchserver

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.web3j.crypto.Hash
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import walletsdk.standin.StandinEncodings
import walletsdk.standin.WalletSdkStandin

class HttpEndpoints(private val server: DispatchServer) {
    private val state get() = server.state
    private val gson get() = server.state.gson
    private val authCodes = ConcurrentHashMap<String, String>()

    fun ok(data: Any?): JsonObject = result(true, 200, data, "success")

    fun fail(code: Int, msg: String): JsonObject = result(false, code, null, msg)

    private fun result(success: Boolean, code: Int, data: Any?, msg: String) = JsonObject().apply {
        addProperty("success", success)
        addProperty("code", code)
        add("data", if (data == null) JsonNull.INSTANCE else gson.toJsonTree(data))
        addProperty("msg", msg)
    }

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (k, v) -> add(k, if (v == null) JsonNull.INSTANCE else gson.toJsonTree(v)) }
    }

    private fun JsonObject.s(name: String): String? =
        get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

    private fun JsonObject.l(name: String): Long? = s(name)?.toBigDecimalOrNull()?.toLong()

    /** route: the path after v1/withdraw/ or v1/collect/, or "appManage/queryAppManage". */
    fun handle(route: String, body: String): JsonObject = try {
        handleChecked(route, body)
    } catch (e: Exception) {
        println("[dispatch] $route failed: $e")
        fail(500, "stand-in error: ${e.message}")
    }

    private fun handleChecked(route: String, body: String): JsonObject {
        val envelope = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
            ?: return fail(400, "the body is not a JSON object")
        // appManage/queryAppManage takes CheckUpdateParams itself, not a Params envelope.
        if (route == "appManage/queryAppManage") return checkUpdate(envelope)
        val dataText = envelope.get("data")?.takeIf { it.isJsonPrimitive }?.asString
            ?: return fail(400, "Params.data is missing")
        val sign = envelope.get("sign")?.takeIf { it.isJsonPrimitive }?.asString
        val parsed = runCatching { JsonParser.parseString(dataText) }.getOrNull()
            ?: return fail(400, "Params.data is not JSON")
        val d = if (parsed.isJsonObject) parsed.asJsonObject else JsonObject()
        // These two carry the key that signs them: the device is not registered (with it) yet.
        if (route == "authorization" || route == "verifyMsg") {
            val pub = d.s(if (route == "authorization") "devicePubkey" else "devicePubKey")
                ?: return fail(400, "the device public key is missing")
            if (!WireCrypto.verify(dataText, sign, pub)) return fail(401, "sign does not verify with the device public key sent")
            return if (route == "authorization") authorization(d, pub) else verifyMsg(d, pub)
        }
        val device = state.devices.firstOrNull { WireCrypto.verify(dataText, sign, it.publicKey) }
            ?: return fail(401, if (state.devices.isEmpty()) "no device is registered" else "sign does not verify with a registered device key")
        return route(route, d, device, dataText)
    }

    private fun route(r: String, d: JsonObject, dev: Device, raw: String): JsonObject {
        val cur = d.s("currency")
        val addr = d.s("address") ?: ""
        fun fee(field: String, currency: String? = cur, flag: String? = d.s("flag"), default: String = "0") =
            state.fee(currency, flag, field)?.asString ?: default
        return when (r) {
            "currencyConfig" -> ok(state.config.get("currencies") ?: JsonArray())
            "supportedCurrency" -> ok(state.addresses.filter { it.deviceUuid == dev.uuid }
                .map { obj("address" to it.address, "currency" to it.currency, "addrIndex" to it.addrIndex, "addrSign" to it.addrSign) })
            "pushData", "importAddress" -> pushAddresses(r, d, dev)
            "getIndex" -> state.addresses.lastOrNull { it.deviceUuid == dev.uuid && it.address == addr && (cur == null || it.currency == cur) }
                ?.let { ok(obj("index" to it.addrIndex, "currency" to it.currency)) } ?: fail(404, "the device has not pushed this address")
            "addressBalance" -> ok(obj("balance" to state.inSmallestUnits(cur ?: "", d.s("flag"), state.balance(cur ?: "", d.s("flag"), addr))))
            "nftBalance" -> ok(obj("balance" to state.balance("${d.s("protocol")}:${d.s("contractAddress")}", d.s("tokenId"), addr)))
            "unspent" -> ok(state.unspent(cur ?: "", addr))
            "decodeTransaction" -> decodeOutputs(cur, d.s("hex"))
            "transactionFee" -> ok(obj("txFee" to fee("txFee")))
            "getEip1559Fee" -> ok(obj("baseFeePerGas" to fee("baseFeePerGas"), "priorityFeePerGas" to fee("priorityFeePerGas")))
            "getFeeLimit" -> ok(obj("feeLimit" to BigDecimal(fee("feeLimit"))))
            "feeMode" -> ok(obj("feeMode" to fee("feeMode", null, null).toInt()))
            "estimateGas" -> ok(obj("gasLimit" to estimateGas(cur, d.s("data"))))
            "getNonce" -> ok(obj("nonce" to state.nextNonce(cur, addr)))
            "getXrpLedger" -> ok(obj("sequence" to state.nextNonce(cur, addr), "lastLedgerSequence" to state.height("XRP")))
            "getNearAccountInfo" -> ok(obj("nonce" to state.nextNonce("NEAR", addr), "blockHash" to blockHash("NEAR")))
            "getTonAccountInfo" -> ok(obj("status" to 1, "seqno" to state.nextNonce("TON", addr)))
            "getCosmosAccountInfo" -> ok(obj("address" to addr, "accountNumber" to accountNumber(addr), "sequence" to state.nextNonce(cur, addr)))
            "cosmosEstimateGas" -> ok(obj("gas" to fee("gas", default = "80000").toLong() + WireCrypto.rawBytes(d.s("txByte") ?: "").size * 10))
            "getCosmosChainId" -> state.byCurrency("chainIds", cur)?.let { ok(obj("chainId" to it.asString)) }
                ?: fail(404, "no chain id for $cur in the state file")
            "filEstimateGas" -> ok(obj("nonce" to state.nextNonce("FIL", null), "gasLimit" to fee("gasLimit", "FIL").toBigInteger(),
                "gasFeeCap" to fee("gasFeeCap", "FIL"), "gasPremium" to fee("gasPremium", "FIL")))
            "getDotAcountInfo" -> ok(obj("nonce" to state.nextNonce(cur, addr), "free" to state.balance(cur ?: "DOT", null, addr),
                "genesis" to state.str("dot", "genesis"), "runtimeVersion" to state.section("dot")?.get("runtimeVersion")))
            "getMetadata" -> state.str("dot", "metadata")?.let { ok(it) } ?: fail(404, "no dot.metadata in the state file")
            "dotPaymentQueryInfo" -> ok(obj("partialFee" to BigDecimal(fee("partialFee", "DOT"))))
            "getAlgoTransactionParams" -> ok(obj("lastRound" to state.height("ALGO").toString(),
                "genesisId" to state.str("algo", "genesisId"), "genesisHash" to state.str("algo", "genesisHash")))
            "reference" -> ok(trxReference())
            "signParam" -> ok(eosSignParams())
            "getZecLastBlockNum" -> ok(obj("blockNum" to state.height("ZEC")))
            "getAdaLastSlotNo" -> ok(obj("slotNo" to state.height("ADA")))
            "adaFee" -> ok(obj("feeA" to fee("feeA", "ADA"), "feeB" to fee("feeB", "ADA")))
            "trxChainParam" -> ok(obj("memoFee" to fee("memoFee", "TRX"), "totalActiveFee" to fee("activateAccountFee", "TRX")))
            "trxStakeVersion" -> ok(obj("version" to state.str("trx", "stakeVersion")))
            "trxResource" -> ok((state.section("trx")?.getAsJsonObject("resources")?.let { it.get(addr) ?: it.get("*") }
                ?.deepCopy()?.asJsonObject ?: JsonObject()).apply { addProperty("isActive", isActive("trx", addr)) })
            "trxAccountIsActive" -> ok(obj("isActive" to isActive("trx", addr)))
            "trxEnergyConsumption" -> ok(obj("energyConsumption" to BigDecimal(fee("energyConsumption", "TRC20"))))
            "getCanDelegatedMaxSize" -> ok(obj("maxAmountForEnergy" to delegatable(1), "maxAmountForNet" to delegatable(0)))
            "delegateResource" -> delegate(d, dev)
            "resourceStatus" -> resourceStatus(d)
            "unDelegateResource" -> state.delegations.filter { it.recordId == d.s("recordId") && !it.undelegated }
                .takeIf { it.isNotEmpty() }?.let { list -> list.forEach { it.undelegated = true }; state.save(); ok(null) }
                ?: fail(404, "no open delegation for this recordId")
            "getL1Fee", "opGetL1Fee" -> ok(obj("l1Fee" to (BigDecimal(fee("l1FeePerByte")) *
                    BigDecimal(WireCrypto.rawBytes(d.s("rawHex") ?: "").size)).toPlainString()))
            "getLuncTax" -> ok(state.str("cosmos", "luncTax") ?: "0")
            "xymGetEpochAdjustment" -> ok(state.section("xym")?.get("epochAdjustment")?.asLong ?: 0L)
            "xymGetGenerationHash" -> state.str("xym", "generationHash")?.let { ok(it) } ?: fail(404, "no xym.generationHash in the state file")
            "getTonJettonAddress" -> ok(jettonWallet(addr, d.s("flag") ?: ""))
            "getForwardTon" -> ok(state.str("ton", "forwardAmount") ?: "0")
            "getPrioritizationFees" -> ok(obj("computeUnitLimit" to fee("computeUnitLimit", "SOL").toInt(),
                "computeUnitPrice" to fee("computeUnitPrice", "SOL").toLong()))
            "getSolTokenAccounts" -> ok(solTokenAccounts(addr, d.s("flag") ?: ""))
            "getSolRecentBlockHash" -> ok(obj("blockHash" to blockHash("SOL")))
            // A durable nonce moves on with every transaction the device sends.
            "getSolNonce" -> ok(obj("nonce" to WireCrypto.base58(WireCrypto.sha256(
                "${d.s("nonceAccount")}:${state.txs.count { it.deviceUuid == dev.uuid }}".toByteArray()))))
            "getXlmAccountId" -> ok(obj("accountId" to addr.takeIf { isActive("xlm", addr) }))
            // A key the file does not list holds an account named after it (12 of a-z1-5).
            "eosAccount" -> ok(obj("account" to (state.section("eos")?.getAsJsonObject("accounts")?.get(d.s("publicKey") ?: "")?.asString
                ?: WireCrypto.sha256((d.s("publicKey") ?: "").toByteArray()).take(12).map { "abcdefghijklmnopqrstuvwxyz12345"[(it.toInt() and 0xff) % 31] }.joinToString(""))))
            "eosResourceConfig" -> ok(state.section("eos")?.get("resourceConfig"))
            "eosResource" -> ok(state.section("eos")?.getAsJsonObject("resources")?.let { it.get(d.s("account") ?: "") ?: it.get("*") })
            "sendTransaction", "eosDelegatebw", "trxFreezeBalance", "trxDelegate", "createNonceAccount" ->
                if (recordIdsOf(d).any { it in state.refusedSends }) fail(3000, "the operator refuses to broadcast this record")
                else recordTx(r, d, dev, raw)?.let { ok(obj("txHash" to it.hash)) } ?: fail(400, "rawHex is missing")
            "getSolNonceAccount" -> ok(obj("nonceAccounts" to solNonceAccounts(dev, addr).map { obj("nonceAccount" to it) }))
            "txStatus" -> state.txs.lastOrNull { it.hash.equals(d.s("txHash"), ignoreCase = true) }
                ?.let { ok(state.txStatus(it)) } ?: fail(404, "unknown txHash")
            "withdrawStatus" -> ok((d.getAsJsonArray("idList") ?: JsonArray()).map { it.asString }
                .mapNotNull { id -> state.orderStatus(id)?.let { obj("id" to id, "withdrawStatus" to it) } })
            "pushLog", "unsentAddRecord", "eosPkChange", "restoreFinish" -> {
                state.record(r, dev.uuid, raw)
                val n = (d.getAsJsonArray("logs") ?: d.getAsJsonArray("unsentList"))?.size()
                println("[dispatch] $r from ${dev.uuid}${if (n != null) ": $n entries" else ""}")
                if (r == "unsentAddRecord") println("[dispatch]   $raw")
                ok(null)
            }
            "getAuthCode" -> ok(obj("authCode" to authCodes.computeIfAbsent(addr) { WireCrypto.hex(WireCrypto.sha256(UUID.randomUUID().toString().toByteArray())).take(16) }))
            else -> fail(404, "$r is not served by the stand-in")
        }
    }

    private fun authorization(d: JsonObject, pub: String): JsonObject {
        val code = d.s("authorizationCode") ?: ""
        val codes = state.config.getAsJsonArray("authorizationCodes")?.map { it.asString } ?: emptyList()
        if (codes.isNotEmpty() && code !in codes) return fail(403, "authorization code refused")
        val pubBytes = WireCrypto.b64decode(pub)
        val known = state.devices.firstOrNull { it.uuid == d.s("deviceUuid") }
            ?: state.devices.firstOrNull { runCatching { WireCrypto.b64decode(it.publicKey).contentEquals(pubBytes) }.getOrDefault(false) }
        val now = System.currentTimeMillis()
        val uuid = known?.uuid ?: UUID.randomUUID().toString()
        val remark = d.s("deviceRemark") ?: ""
        val device = Device(
            uuid = uuid, publicKey = pub, merchantId = state.config.get("merchantId")?.asString ?: "M10001",
            remark = remark, authorizationCode = code, registeredAt = known?.registeredAt ?: now,
            alias = known?.alias ?: "${state.config.get("deviceAliasPrefix")?.asString ?: "device"}-${uuid.take(8)}",
            expireTime = known?.expireTime ?: (now + state.long("deviceValidityDays", 365) * 86_400_000L),
            logLevel = state.config.get("logLevel")?.asString ?: "INFO",
        )
        known?.let { state.devices.remove(it) }
        state.devices += device
        state.save()
        println("[dispatch] authorization: device ${device.uuid} (${remark}) ${if (known == null) "registered" else "registered again"}")
        return ok(obj("merchantId" to device.merchantId, "uuid" to device.uuid))
    }

    /** Restore: the signature of (authCode + devicePubKey), EIP-191 prefixed, must come from the address the code was given for. */
    private fun verifyMsg(d: JsonObject, pub: String): JsonObject {
        val authCode = d.s("authCode") ?: return fail(400, "authCode is missing")
        val address = authCodes.entries.firstOrNull { it.value == authCode }?.key ?: return fail(404, "unknown authCode")
        if (!address.startsWith("0x")) return fail(400, "the stand-in checks EVM address signatures only")
        val sig = WireCrypto.rawBytes(d.s("signature") ?: "")
        if (sig.size != 65) return fail(400, "signature is not 65 bytes")
        val key = runCatching {
            Sign.signedPrefixedMessageToKey((authCode + pub).toByteArray(), Sign.SignatureData(sig[64], sig.copyOfRange(0, 32), sig.copyOfRange(32, 64)))
        }.getOrNull()
        if (key == null || !("0x" + Keys.getAddress(key)).equals(address, ignoreCase = true)) return fail(401, "the signature is not the address's")
        val old = state.addresses.lastOrNull { it.address.equals(address, ignoreCase = true) }?.let { state.device(it.deviceUuid) }
            ?: return fail(404, "no device has pushed this address")
        state.devices.remove(old)
        state.devices += old.copy(publicKey = pub)
        state.save()
        authCodes.remove(address)
        println("[dispatch] verifyMsg: device ${old.uuid} restored with a new key")
        return ok(obj("deviceUuid" to old.uuid))
    }

    private fun checkUpdate(p: JsonObject): JsonObject {
        val entry = state.config.getAsJsonArray("appManage")?.map { it.asJsonObject }?.firstOrNull {
            it.get("appFlag")?.asString == p.get("appFlag")?.asString && it.get("platform")?.asInt == p.get("platform")?.asInt
        }
        return entry?.let { ok(it) } ?: fail(404, "no app entry for ${p.get("appFlag")} / ${p.get("platform")}")
    }

    private fun pushAddresses(r: String, d: JsonObject, dev: Device): JsonObject {
        val list = d.getAsJsonArray("addressList") ?: JsonArray()
        list.map { it.asJsonObject }.forEach { a ->
            val pa = PushedAddress(dev.uuid, a.s("address") ?: "", a.s("currency") ?: "", a.l("addrIndex") ?: 0L, a.s("addrSign"))
            state.addresses.removeIf { it.deviceUuid == dev.uuid && it.address == pa.address && it.currency == pa.currency }
            state.addresses += pa
        }
        state.save()
        println("[dispatch] $r from ${dev.uuid}: ${list.size()} addresses")
        return if (r == "importAddress") ok(obj("errorList" to JsonArray(), "feeAddrErrorList" to JsonArray())) else ok(null)
    }

    /**
     * Keeps the raw transaction and answers its hash: keccak-256 of the bytes for 0x-prefixed
     * (EVM) raw text, which is that chain's own transaction hash, the decoded txid for UTXO
     * currencies, else SHA-256 of the bytes. The same raw text sent again gets the same record.
     */
    private fun recordTx(r: String, d: JsonObject, dev: Device, raw: String): SentTx? {
        val rawHex = d.s("rawHex")?.takeIf { it.isNotEmpty() } ?: return null
        val bytes = WireCrypto.rawBytes(rawHex)
        // Nothing is broadcast in this stub: the raw text is only stored, and its hash is worked
        // out locally. The transaction is never sent to a chain. For Solana, a real transaction id
        // is the first signature in base58, so the hex SHA-256 answered here differs from the id a
        // node would return for the same bytes.
        val hash = if (rawHex.startsWith("0x")) "0x" + WireCrypto.hex(Hash.sha3(bytes))
            else utxoTxid(d.s("currency"), rawHex) ?: WireCrypto.hex(WireCrypto.sha256(bytes))
        state.txs.firstOrNull { it.hash == hash }?.let { return it }
        val recordIds = recordIdsOf(d)
        val tx = SentTx(hash, r, dev.uuid, recordIds, d.s("currency"), d.s("sendAddress"), d.l("nonce"), rawHex, System.currentTimeMillis(), raw)
        state.txs += tx
        state.save()
        state.record(r, dev.uuid, raw)
        println("[dispatch] $r from ${dev.uuid}: records $recordIds -> $hash")
        return tx
    }

    /** A UTXO transaction's own id, which its outputs are spent by, as the wallet stand-in decodes it. */
    private fun utxoTxid(currency: String?, rawHex: String): String? = currency?.let { c ->
        runCatching { JsonParser.parseString(WalletSdkStandin.call("decodeTransaction", arrayOf(c, rawHex))[1]).asJsonObject }.getOrNull()
    }?.takeIf { it.has("vout") }?.s("txid")

    /** recordId, the comma-separated recordIds and the JSON list replacedRecordIds (the orders a BTC replacement pays). */
    private fun recordIdsOf(d: JsonObject): List<String> {
        val replaced = d.s("replacedRecordIds")?.takeIf { it.trim().startsWith("[") }
            ?.let { t -> JsonParser.parseString(t).asJsonArray.map { it.asString } } ?: emptyList()
        return (listOfNotNull(d.s("recordId")) + (d.s("recordIds") ?: "").split(',').map { it.trim() } + replaced)
            .filter { it.isNotEmpty() }.distinct()
    }

    /**
     * The SOL nonce accounts the device created from the address through createNonceAccount and
     * did not withdraw (the signed body's from and params.withdrawNonceAccount, read back with
     * the wallet stand-in's decoder), oldest first.
     */
    private fun solNonceAccounts(dev: Device, address: String): List<String> {
        val created = mutableListOf<String>()
        state.txs.filter { it.endpoint == "createNonceAccount" && it.deviceUuid == dev.uuid && it.status != 2 }.forEach { tx ->
            val body = runCatching { WalletSdkStandin.call("decodeTransaction", arrayOf("SOL", tx.rawHex))[1] }.getOrNull()
                ?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() } ?: return@forEach
            if (body.s("from") != address) return@forEach
            val account = JsonParser.parseString(tx.body).asJsonObject.s("nonceAccount") ?: return@forEach
            if (body.getAsJsonObject("params")?.s("withdrawNonceAccount") != null) created.remove(account) else created += account
        }
        return created.distinct()
    }

    /**
     * The spendable outputs of a raw UTXO transaction, as a node decodes it (txHash is the new
     * transaction's id, txValue in coin units; an output to no address, such as Omni's OP_RETURN,
     * is left out); the bytes are read with the wallet stand-in's decoder.
     */
    private fun decodeOutputs(currency: String?, hex: String?): JsonObject {
        val (error, text) = WalletSdkStandin.call("decodeTransaction", arrayOf(currency, hex))
        val tx = text?.let { JsonParser.parseString(it).asJsonObject }?.takeIf { it.has("vout") }
            ?: return fail(400, "not a UTXO transaction: $error")
        return ok(tx.getAsJsonArray("vout").map { it.asJsonObject }.mapNotNull { o ->
            val address = o.getAsJsonObject("scriptPubKey").getAsJsonArray("addresses")?.firstOrNull()?.asString ?: return@mapNotNull null
            obj("txHash" to tx.s("txid"), "txOutputN" to o.get("n").asInt,
                "txValue" to o.get("value").asBigDecimal.setScale(8, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(),
                "address" to address)
        })
    }

    /** The configured gas limit plus 16 gas per non-zero and 4 per zero byte of call data, and contractGas when there is data. */
    private fun estimateGas(currency: String?, data: String?): Long {
        // Gas is counted from the call data alone in this stub: 16 per non-zero byte and 4 per
        // zero byte, plus the configured base and contractGas. An Ethereum node's eth_estimateGas
        // instead runs the call and reports the gas it actually uses, so a contract call here gets
        // the same estimate whatever code it reaches.
        val base = state.fee(currency, null, "gasLimit")?.asLong ?: 21000L
        val bytes = data?.takeIf { it.removePrefix("0x").isNotEmpty() }?.let { WireCrypto.rawBytes(it) } ?: return base
        return base + bytes.sumOf { if (it.toInt() == 0) 4L else 16L } + (state.fee(currency, null, "contractGas")?.asLong ?: 0L)
    }

    /**
     * The owner's token account of a mint, while the owner holds a balance of it (SPL balances):
     * named after owner and mint, as the associated account follows from them (the stand-in skips
     * the program-address search).
     */
    private fun solTokenAccounts(owner: String, mint: String): JsonArray = JsonArray().apply {
        val balance = state.balance("SPL", mint, owner)
        if ((balance.toBigDecimalOrNull()?.signum() ?: 0) > 0)
            add(obj("tokenAccount" to WireCrypto.base58(WireCrypto.sha256("$owner:$mint".toByteArray())),
                "amount" to balance, "decimals" to state.decimals("SPL", mint)))
    }

    /** The owner's jetton wallet of a jetton master: a bounceable basechain address whose account id is sha256(owner:master). */
    private fun jettonWallet(owner: String, master: String): String {
        // A real jetton wallet address comes from the jetton master contract (its
        // get_wallet_address method), which derives it from the wallet code and data. This stub
        // hashes owner and master instead, so the address it answers would not match the one on
        // chain.
        val data = byteArrayOf(0x11, 0) + WireCrypto.sha256("$owner:$master".toByteArray())
        val crc = StandinEncodings.crc16Xmodem(data)
        return Base64.getUrlEncoder().encodeToString(data + byteArrayOf((crc shr 8).toByte(), crc.toByte()))
    }

    /**
     * This stub derives a block hash from the chain name and the height alone. A node returns the
     * hash of an actual block's contents, so two calls at the same height here give the same
     * value.
     */
    private fun blockHash(chain: String) = WireCrypto.base58(WireCrypto.sha256("$chain:${state.height(chain)}".toByteArray()))

    /** Within the stand-in, account numbers follow from the address. */
    private fun accountNumber(address: String) = WireCrypto.sha256(address.toByteArray()).take(3).fold(0L) { a, b -> a * 256 + (b.toInt() and 0xff) }

    private fun isActive(section: String, address: String) =
        state.section(section)?.getAsJsonArray("inactive")?.none { it.asString == address } ?: true

    /** TRON reference block: the first 8 bytes of the id are the block number, as on TRON. */
    private fun trxReference(): JsonObject {
        val h = state.height("TRX")
        val id = "%016x".format(h) + WireCrypto.hex(WireCrypto.sha256("TRX:$h".toByteArray())).substring(16)
        val interval = state.byCurrency("chains", "TRX")?.asJsonObject?.get("intervalMs")?.asLong ?: 3000L
        return obj("blockId" to id, "blockNumber" to h, "blockTimestamp" to System.currentTimeMillis() / interval * interval)
    }

    /** EOS head block: the first 4 bytes of the id are the block number, refBlockPrefix is bytes 8..11 little-endian. */
    private fun eosSignParams(): JsonObject {
        val h = state.height("EOS")
        val id = "%08x".format(h) + WireCrypto.hex(WireCrypto.sha256("EOS:$h".toByteArray())).substring(8)
        val prefix = (0 until 4).fold(0L) { a, i -> a or (id.substring(16 + i * 2, 18 + i * 2).toLong(16) shl (8 * i)) }
        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }
        // In this stub, lastIrreversibleBlockNum is the head number less a fixed 330. An EOS node
        // reports the block its producers have actually made final, and that gap varies.
        return obj("chainId" to state.str("eos", "chainId"), "exp" to (state.section("eos")?.get("expSeconds")?.asInt ?: 60),
            "headBlockTime" to iso.format(Date(System.currentTimeMillis() / 500 * 500)), "headBlockId" to id,
            "lastIrreversibleBlockNum" to (h - 330).toString(), "refBlockPrefix" to prefix)
    }

    /** What the pool can still delegate: the configured amount less the open delegations of that type. */
    private fun delegatable(type: Int): BigDecimal {
        val total = state.section("trx")?.getAsJsonObject("delegatable")?.get(if (type == 1) "energy" else "net")?.asBigDecimal ?: BigDecimal.ZERO
        return total - state.delegations.filter { it.resourceType == type && !it.undelegated }
            .fold(BigDecimal.ZERO) { a, x -> a + (x.amount.toBigDecimalOrNull() ?: BigDecimal.ZERO) }
    }

    /** One delegation per non-zero amount: resourceType 0 bandwidth (net), 1 energy. */
    private fun delegate(d: JsonObject, dev: Device): JsonObject {
        val ids = d.getAsJsonArray("recordIds")?.map { it.asString } ?: emptyList()
        val out = mutableListOf<JsonObject>()
        listOf(0 to d.s("amountForNet"), 1 to d.s("amountForEnergy")).forEach { (type, amount) ->
            if ((amount?.toBigDecimalOrNull() ?: BigDecimal.ZERO).signum() <= 0) return@forEach
            if (amount!!.toBigDecimal() > delegatable(type)) return fail(2010, "the pool cannot delegate $amount of type $type")
            val recordId = ids.getOrNull(out.size) ?: "DLG${System.currentTimeMillis()}${state.delegations.size}"
            state.delegations += Delegation(recordId, type, d.s("toAddress") ?: "", amount, dev.uuid, System.currentTimeMillis())
            out += obj("recordId" to recordId, "resourceType" to type)
        }
        state.save()
        println("[dispatch] delegateResource from ${dev.uuid}: $out")
        return ok(out)
    }

    /** A delegation is done (txStatus 1) delegateSeconds (default confirmSeconds) after it was asked for. */
    private fun resourceStatus(d: JsonObject): JsonObject {
        val type = d.l("delegateType")?.toInt()
        val x = state.delegations.lastOrNull { it.recordId == d.s("recordId") && (type == null || it.resourceType == type) }
            ?: state.delegations.lastOrNull { it.recordId == d.s("recordId") } ?: return fail(404, "unknown delegation recordId")
        val done = System.currentTimeMillis() - x.time >= state.long("delegateSeconds", state.long("confirmSeconds", 30)) * 1000
        return ok(obj("txHash" to WireCrypto.hex(WireCrypto.sha256("delegate:${x.recordId}:${x.resourceType}".toByteArray())),
            "txStatus" to if (done) 1 else 0))
    }
}
