/*
 * Stand-in for the dispatch server (the server that hands withdraw orders to this signing device;
 * it can't be had here). This file: the operator's side, for a person (Console) and for tests. It
 * sends the device each command its socket controllers handle, with the message classes' field
 * names as the app reads them, and holds the review RSA key pairs (kept in
 * <runDir>/review-keys.json): sync_pubkey carries their public keys, signed with
 * HMAC-SHA256(pubkeys, TOTP(device Google key) + md5(md5(password))) as
 * SocketMessageController.updatePubKey checks it, and withdraw_records / resend carry review
 * signatures (SHA256withRSA, Base64) over the texts Constants.checkSigns / resendSignCheck build.
 */
package dispatchserver

import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger

/** A review key pair: id, Base64 X.509 public key, Base64 PKCS#8 private key. */
data class ReviewKey(val id: String, val publicKey: String, val privateKey: String) {
    fun sign(text: String) = WireCrypto.sign(text, WireCrypto.privateKey(privateKey))
}

/** A withdraw order sent, with the id of its withdraw_records message. */
data class WithdrawSent(val messageId: String, val order: Order)

class Operator(private val server: DispatchServer) {
    private val state get() = server.state
    private val gson get() = server.state.gson
    private val seq = AtomicInteger()

    @Volatile
    private var googleKey: String? = null

    @Volatile
    private var password: String? = null

    /** The review keys, one per review level (reviewLevels in the state file, 1 or 2; default 2). */
    val reviewKeys: List<ReviewKey> = loadReviewKeys()

    private fun loadReviewKeys(): List<ReviewKey> {
        val file = File(state.runDir, "review-keys.json")
        val levels = state.long("reviewLevels", 2).toInt().coerceIn(1, 2)
        val kept: List<ReviewKey> = if (file.isFile) runCatching {
            gson.fromJson<List<ReviewKey>>(file.readText(), object : TypeToken<List<ReviewKey>>() {}.type)
        }.getOrNull() ?: emptyList() else emptyList()
        if (kept.size >= levels) return kept.take(levels)
        val keys = kept + (kept.size until levels).map { level ->
            val pair = WireCrypto.newRsaKeyPair()
            ReviewKey("RK${level + 1}-${WireCrypto.hex(WireCrypto.sha256(pair.public.encoded)).take(8)}",
                WireCrypto.b64(pair.public.encoded), WireCrypto.b64(pair.private.encoded))
        }
        file.parentFile.mkdirs()
        file.writeText(gson.toJson(keys))
        return keys
    }

    /** The device's Google Authenticator key (Base32) and its user password, as the device's operator gave them. */
    fun setDeviceSecrets(googleKey: String, password: String) {
        this.googleKey = googleKey.trim()
        this.password = password
        println("[dispatch] device Google key and password set")
    }

    /** Any command; data is sent as its JSON text (a String is sent as it is). Returns the message id. */
    fun send(cmd: String, data: Any?, deviceUuid: String? = null): String =
        server.send(cmd, if (data == null || data is String) data as String? else gson.toJson(data), deviceUuid)

    private fun uuidOf(deviceUuid: String?) =
        server.session(deviceUuid)?.deviceUuid ?: error("no authenticated device session${deviceUuid?.let { " for $it" } ?: ""}")

    /** sync_pubkey with the review public keys: pubkeys = JSON text of [{id: publicKey}, ...], one map per review level. */
    fun syncPubkey(deviceUuid: String? = null): String {
        val gk = googleKey ?: error("set the device's Google key and password first (setDeviceSecrets / 'secrets')")
        val pubkeys = gson.toJson(reviewKeys.map { mapOf(it.id to it.publicKey) })
        val signKey = WireCrypto.totp(gk, System.currentTimeMillis()) + WireCrypto.md5Hex(WireCrypto.md5Hex(password ?: ""))
        return send("sync_pubkey", mapOf("pubkeys" to pubkeys, "sign" to WireCrypto.hmacSha256Hex(pubkeys, signKey)), deviceUuid)
    }

    /** del_pubkey: the review key ids to drop. */
    fun delPubkey(keyIds: List<String>, deviceUuid: String? = null) = send("del_pubkey", mapOf("pubkeys" to keyIds), deviceUuid)

    /**
     * recordId is a number of 16 digits (ms time and a counter): the app takes it as a Long in
     * withdraw_records_override_limit and splits longer record ids as accelerated batches.
     */
    private fun newIds(): Pair<String, String> {
        val t = System.currentTimeMillis().toString() + "%03d".format(seq.incrementAndGet() % 1000)
        return t to "B$t"
    }

    /**
     * withdraw_records with one order. The first review signs
     * "businessId=..&address=..&amount=..&currency=..&flag=.." (with dortaraId:
     * "businessId=..&address=..&amount=..&dortaRaId=.."), the second
     * "businessId=..&deviceUuid=..&targetAddrIndex=.." (without targetAddrIndex when it is null).
     */
    fun withdraw(
        currency: String, address: String, amount: String, flag: String = currency,
        targetAddrIndex: Long? = null, memo: String? = null, dortaraId: String? = null,
        extraParam: String? = null, deviceUuid: String? = null,
    ): WithdrawSent {
        val uuid = uuidOf(deviceUuid)
        val (recordId, businessId) = newIds()
        val cfg = state.config.getAsJsonArray("currencies")?.map { it.asJsonObject }?.let { list ->
            list.firstOrNull { it.get("currency")?.asString == currency && it.get("flag")?.asString == flag }
                ?: list.firstOrNull { it.get("currency")?.asString == currency }
        }
        val texts = listOf(
            if (dortaraId != null) "businessId=$businessId&address=$address&amount=$amount&dortaRaId=$dortaraId"
            else "businessId=$businessId&address=$address&amount=$amount&currency=$currency&flag=$flag",
            "businessId=$businessId&deviceUuid=$uuid" + (targetAddrIndex?.let { "&targetAddrIndex=$it" } ?: ""),
        )
        val keys = reviewKeys.take(texts.size)
        val record = linkedMapOf(
            "address" to address, "amount" to amount, "businessId" to businessId, "currency" to currency,
            "currencyName" to (cfg?.get("currencyName")?.asString ?: currency), "decimals" to (cfg?.get("decimals")?.asInt ?: 8),
            "flag" to flag, "recordId" to recordId,
            "reviewPkId" to keys.joinToString("|") { it.id },
            "reviewSign" to keys.mapIndexed { i, k -> k.sign(texts[i]) }.joinToString("|"),
            "memo" to memo, "dortaRaId" to dortaraId, "targetAddrIndex" to targetAddrIndex,
            "finalSignTime" to System.currentTimeMillis(), "extraParam" to extraParam,
        )
        val order = Order(recordId, businessId, uuid, currency, flag, address, amount, targetAddrIndex, System.currentTimeMillis())
        state.orders += order
        state.save()
        return WithdrawSent(send("withdraw_records", listOf(record), uuid), order)
    }

    private fun order(recordId: String) = state.orders.firstOrNull { it.recordId == recordId } ?: error("no order $recordId")

    /**
     * resend: a review signature over "businessId=..&deviceUuid=..&salt=.." with the last review
     * key. Once the device answers 0000 the order is open again, redispatched (withdrawStatus 8).
     */
    fun resend(recordId: String): String {
        val o = order(recordId)
        val salt = WireCrypto.hex(ByteArray(8).also { SecureRandom().nextBytes(it) })
        val key = reviewKeys.last()
        val sign = key.sign("businessId=${o.businessId}&deviceUuid=${o.deviceUuid}&salt=$salt")
        val id = send("resend", mapOf("recordId" to recordId, "sign" to sign, "reviewPubkeyId" to key.id, "salt" to salt), o.deviceUuid)
        server.onReply(id) { if (it.ok) { o.finalStatus = null; o.redispatchedAt = System.currentTimeMillis(); state.save() } }
        return id
    }

    /** withdraw_cancel; the order counts as canceled (withdrawStatus 9) once the device answers 0000. */
    fun cancel(recordId: String): String {
        val o = order(recordId)
        val id = send("withdraw_cancel", mapOf("recordId" to recordId), o.deviceUuid)
        server.onReply(id) { if (it.ok) { o.finalStatus = 9; state.save() } }
        return id
    }

    fun accelerate(businessId: String, txFee: String, price: String = "", deviceUuid: String? = null) =
        send("tx_accelerator", mapOf("businessId" to businessId, "txFee" to txFee, "price" to price), deviceUuid)

    /**
     * Settles a transaction the device sent (by hash or record id): txStatus and withdrawStatus
     * answer it from now on, and sync_txstatus tells the device (txStatus 1 success, 0 failed).
     * Returns the message id, or null when the device is not connected to be told.
     */
    fun settle(hashOrRecordId: String, success: Boolean): String? {
        val tx = state.txs.lastOrNull { it.hash.equals(hashOrRecordId, ignoreCase = true) || hashOrRecordId in it.recordIds }
            ?: error("no transaction $hashOrRecordId")
        tx.status = if (success) 1 else 2
        state.save()
        val fee = runCatching { JsonParser.parseString(tx.body).asJsonObject.get("txFee")?.asString?.toDouble() }.getOrNull() ?: 0.0
        val block = state.height(tx.currency ?: "*").coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        if (server.session(tx.deviceUuid) == null) return null
        return send("sync_txstatus", mapOf("txHash" to tx.hash, "txStatus" to if (success) 1 else 0,
            "blockNumber" to block, "actualFee" to fee, "txTime" to System.currentTimeMillis()), tx.deviceUuid)
    }

    /** Refuses (or, with refuse false, accepts again) the broadcasts of an order's transactions: sendTransaction answers code 3000. */
    fun refuseSend(recordId: String, refuse: Boolean = true) {
        if (refuse) state.refusedSends += recordId else state.refusedSends -= recordId
    }

    /** Marks an order failed on the server side (withdrawStatus 7). */
    fun failOrder(recordId: String) {
        order(recordId).finalStatus = 7
        state.save()
    }

    fun overrideLimit(id: Long, deviceUuid: String? = null) = send("withdraw_records_override_limit", mapOf("id" to id), deviceUuid)

    fun addSender(currency: String, addrIndex: Long, deviceUuid: String? = null) =
        send("add_sender", mapOf("currency" to currency, "addrIndex" to addrIndex), deviceUuid)

    fun logLevel(level: String, deviceUuid: String? = null): String {
        state.device(uuidOf(deviceUuid))?.let { it.logLevel = level; state.save() }
        return send("log_level", mapOf("logLevel" to level), deviceUuid)
    }

    /** get_log_zip: the device zips its logs of [startTime, endTime] and PUTs them to a pre-signed URL of this stand-in. */
    fun pullLogs(startTime: Long, endTime: Long, zipPassword: String? = null, duplicate: Boolean = false, deviceUuid: String? = null): String {
        val uuid = uuidOf(deviceUuid)
        val taskId = "LOG" + SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + seq.incrementAndGet()
        val expire = System.currentTimeMillis() + 3_600_000L
        return send("get_log_zip", mapOf("startTime" to startTime, "endTime" to endTime, "duplicate" to duplicate,
            "compressPassword" to zipPassword, "id" to taskId, "preSignedUrl" to server.uploadUrl(taskId, expire),
            "uuid" to uuid, "expire" to expire), uuid)
    }

    fun trxStake(recordId: String, account: String, resourceType: Int, amount: String, deviceUuid: String? = null) =
        send("trx_stake_resource", mapOf("recordId" to recordId, "account" to account, "resourceType" to resourceType, "amount" to amount), deviceUuid)

    fun eosResourceTrade(
        recordId: String, account: String, systemType: String, tradeType: String,
        cpuAmount: String, netAmount: String, ramAmount: String, deviceUuid: String? = null,
    ) = send("api_eos_resource_trade", mapOf("recordId" to recordId, "account" to account, "systemType" to systemType,
        "tradeType" to tradeType, "cpuAmount" to cpuAmount, "netAmount" to netAmount, "ramAmount" to ramAmount), deviceUuid)

    fun solCreateNonceAccount(
        address: String, addressIndex: Long, amount: String, type: Int, recordId: String,
        targetNonceAccount: String? = null, deviceUuid: String? = null,
    ) = send("sol_create_nonce_account", mapOf("addressIndex" to addressIndex, "address" to address, "amount" to amount,
        "type" to type, "recordId" to recordId, "targetNonceAccount" to targetNonceAccount), deviceUuid)

    /** disconnect: the device drops the socket and connects again. */
    fun disconnect(reason: String = "operator", deviceUuid: String? = null) = send("disconnect", reason, deviceUuid)
}
