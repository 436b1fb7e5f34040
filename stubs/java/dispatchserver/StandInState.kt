/*
 * Stand-in for the dispatch server (the server that hands withdraw orders to this signing device;
 * it can't be had here). This file: its small state. What it is configured with comes from a data
 * file (stubs/dispatch-server/state.json: currency config, balances, unspent outputs, nonces, fees,
 * chain clocks); what it learns at run time (registered devices, withdraw orders it sent, the
 * transactions, addresses, logs and uploads the device sent) is kept here, written to
 * <runDir>/runtime.json so a restart keeps the registrations, and appended to <runDir>/records.jsonl.
 */
package dispatchserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.File
import java.math.BigDecimal
import java.util.concurrent.CopyOnWriteArrayList
import walletsdk.standin.WalletSdkStandin

/** A device that registered through authorization. */
data class Device(
    val uuid: String,
    val publicKey: String,
    val merchantId: String,
    val remark: String,
    val authorizationCode: String,
    val registeredAt: Long,
    var alias: String,
    var expireTime: Long,
    var useStatus: String = "1",
    var logLevel: String = "INFO",
)

/** A withdraw order the stand-in sent to a device. */
data class Order(
    val recordId: String,
    val businessId: String,
    val deviceUuid: String,
    val currency: String,
    val flag: String,
    val address: String,
    val amount: String,
    val targetAddrIndex: Long?,
    val createdAt: Long,
    /** null while open; 9 canceled, 7 failed (set by the operator). */
    var finalStatus: Int? = null,
    /** When the device accepted a resend of it: redispatched (8) until a transaction for it is sent after. */
    var redispatchedAt: Long? = null,
)

/** A transaction the device sent (sendTransaction, eosDelegatebw, trxFreezeBalance, ...). */
data class SentTx(
    val hash: String,
    val endpoint: String,
    val deviceUuid: String,
    val recordIds: List<String>,
    val currency: String?,
    val sendAddress: String?,
    val nonce: Long?,
    val rawHex: String,
    val time: Long,
    val body: String,
    /** null: pending until confirmSeconds pass; 1 success; 2 failed (set by the operator). */
    var status: Int? = null,
)

/** A TRON resource delegation asked for by delegateResource. */
data class Delegation(
    val recordId: String,
    val resourceType: Int,
    val toAddress: String,
    val amount: String,
    val deviceUuid: String,
    val time: Long,
    var undelegated: Boolean = false,
)

/** An address the device pushed (pushData / importAddress). */
data class PushedAddress(val deviceUuid: String, val address: String, val currency: String, val addrIndex: Long, val addrSign: String?)

/** One thing recorded without a further effect: logs, unsent records, uploads, other calls. */
data class Recorded(val kind: String, val deviceUuid: String?, val time: Long, val body: String)

class StandInState(val stateFile: File, val runDir: File) {
    val gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()
    private val pretty = GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create()

    @Volatile
    var config: JsonObject = load()
        private set

    val devices = CopyOnWriteArrayList<Device>()
    val orders = CopyOnWriteArrayList<Order>()
    val txs = CopyOnWriteArrayList<SentTx>()
    val delegations = CopyOnWriteArrayList<Delegation>()
    val addresses = CopyOnWriteArrayList<PushedAddress>()
    val recorded = CopyOnWriteArrayList<Recorded>()
    /** Record ids whose broadcasts (sendTransaction ...) the operator refuses, with code 3000. */
    val refusedSends: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    /** Balances set by the operator at run time, over those of the file: "currency[:flag]" -> address -> amount. */
    val balanceOverrides = HashMap<String, HashMap<String, String>>()

    private val runtimeFile get() = File(runDir, "runtime.json")

    init {
        runDir.mkdirs()
        if (runtimeFile.isFile) runCatching {
            val rt = JsonParser.parseString(runtimeFile.readText()).asJsonObject
            fun <T> list(name: String, t: TypeToken<List<T>>): List<T> =
                rt.get(name)?.let { gson.fromJson<List<T>>(it, t.type) } ?: emptyList()
            devices += list("devices", object : TypeToken<List<Device>>() {})
            orders += list("orders", object : TypeToken<List<Order>>() {})
            txs += list("txs", object : TypeToken<List<SentTx>>() {})
            delegations += list("delegations", object : TypeToken<List<Delegation>>() {})
            addresses += list("addresses", object : TypeToken<List<PushedAddress>>() {})
        }.onFailure { println("[dispatch] runtime.json not read: ${it.message}") }
    }

    private fun load(): JsonObject = JsonParser.parseString(stateFile.readText()).asJsonObject

    fun reload() {
        config = load()
    }

    /** Writes what was learnt at run time (not the plain records, which go to records.jsonl). */
    @Synchronized
    fun save() {
        val rt = JsonObject()
        rt.add("devices", gson.toJsonTree(devices.toList()))
        rt.add("orders", gson.toJsonTree(orders.toList()))
        rt.add("txs", gson.toJsonTree(txs.toList()))
        rt.add("delegations", gson.toJsonTree(delegations.toList()))
        rt.add("addresses", gson.toJsonTree(addresses.toList()))
        runtimeFile.writeText(pretty.toJson(rt))
    }

    @Synchronized
    fun record(kind: String, deviceUuid: String?, body: String) {
        val r = Recorded(kind, deviceUuid, System.currentTimeMillis(), body)
        recorded += r
        File(runDir, "records.jsonl").appendText(gson.toJson(r) + "\n")
    }

    fun device(uuid: String?): Device? = devices.firstOrNull { it.uuid == uuid }

    // ---- lookups in the data file ----

    fun section(name: String): JsonObject? = config.get(name)?.takeIf { it.isJsonObject }?.asJsonObject

    /** The entry for "currency:flag", else "currency", else "*" in a section keyed by currency. */
    fun byCurrency(sectionName: String, currency: String?, flag: String? = null): JsonElement? {
        val s = section(sectionName) ?: return null
        val keys = listOfNotNull(if (currency != null && flag != null) "$currency:$flag" else null, currency, "*")
        return keys.firstNotNullOfOrNull { s.get(it) }
    }

    /** A fee field: the first of "currency:flag", "currency", its chain's main currency (a token's) and "*" under "fees" that has it. */
    fun fee(currency: String?, flag: String?, field: String): JsonElement? {
        val s = section("fees") ?: return null
        val chain = currency?.let { WalletSdkStandin.call("chainName", arrayOf(it))[1] }
        val keys = listOfNotNull(if (currency != null && flag != null) "$currency:$flag" else null, currency, chain, "*")
        return keys.firstNotNullOfOrNull { s.get(it)?.asJsonObject?.get(field) }
    }

    fun str(sectionName: String, field: String): String? =
        section(sectionName)?.get(field)?.takeIf { !it.isJsonNull }?.asString

    fun long(name: String, default: Long): Long = config.get(name)?.asLong ?: default

    fun balance(currency: String, flag: String?, address: String): String {
        val keys = listOfNotNull(if (flag != null) "$currency:$flag" else null, currency)
        synchronized(balanceOverrides) {
            keys.firstNotNullOfOrNull { balanceOverrides[it]?.get(address) }?.let { return it }
        }
        val s = section("balances") ?: return "0"
        for (k in keys + "*") {
            val perAddress = s.get(k)?.asJsonObject ?: continue
            (perAddress.get(address) ?: perAddress.get("*"))?.let { return it.asString }
        }
        return "0"
    }

    /** Decimals of the currency config, by currency and flag. */
    fun decimals(currency: String, flag: String?): Int {
        val list = config.getAsJsonArray("currencies")?.map { it.asJsonObject } ?: emptyList()
        val entry = list.firstOrNull { it.get("currency")?.asString == currency && it.get("flag")?.asString.equals(flag, ignoreCase = true) }
            ?: list.firstOrNull { it.get("currency")?.asString == currency }
        return entry?.get("decimals")?.asInt ?: 0
    }

    /** An amount in the coin's units in its smallest units. */
    fun inSmallestUnits(currency: String, flag: String?, amount: String): String =
        BigDecimal(amount).movePointRight(decimals(currency, flag)).toBigInteger().toString()

    fun setBalance(currencyKey: String, address: String, amount: String) {
        synchronized(balanceOverrides) { balanceOverrides.getOrPut(currencyKey) { HashMap() }[address] = amount }
    }

    /**
     * The address's unspent outputs as the file lists them; an address the file does not list
     * holds its balance (balances section) in one output named after the currency and address.
     */
    fun unspent(currency: String, address: String): JsonElement =
        section("unspent")?.get(currency)?.asJsonObject?.get(address) ?: JsonArray().apply {
            val value = balance(currency, null, address)
            if ((value.toBigDecimalOrNull()?.signum() ?: 0) > 0) add(JsonObject().apply {
                addProperty("txHash", WireCrypto.hex(WireCrypto.sha256("$currency:$address".toByteArray())))
                addProperty("txOutputN", 0)
                addProperty("txValue", value)
            })
        }

    /** Height of a chain's stand-in clock: start + (now - chainEpoch) / intervalMs. */
    fun height(chain: String): Long {
        val c = byCurrency("chains", chain)?.asJsonObject
        val start = c?.get("start")?.asLong ?: 1_000_000L
        val interval = c?.get("intervalMs")?.asLong ?: 3000L
        return start + (System.currentTimeMillis() - long("chainEpoch", 1_700_000_000_000L)) / interval
    }

    /**
     * The next nonce (account sequence) of an address: the file's start value for it, raised past
     * every nonce the device already used from it and by the count of transactions sent from it.
     * With no address (filEstimateGas sends none) it counts the currency's transactions.
     */
    fun nextNonce(currency: String?, address: String?): Long {
        val start = (section("nonces")?.let { s ->
            listOfNotNull(currency, "*").firstNotNullOfOrNull { s.get(it)?.asJsonObject?.let { o -> o.get(address ?: "*") ?: o.get("*") } }
        })?.asLong ?: 0L
        val from = txs.filter { if (address != null) it.sendAddress.equals(address, ignoreCase = true) else it.currency == currency }
        val afterUsed = from.mapNotNull { it.nonce }.maxOrNull()?.plus(1) ?: 0L
        return maxOf(start + from.size, afterUsed)
    }

    /** 1 success, 2 failed, 0 pending: set by the operator, else success once confirmSeconds have passed. */
    fun txStatus(tx: SentTx): Int =
        tx.status ?: if (System.currentTimeMillis() - tx.time >= long("confirmSeconds", 30) * 1000) 1 else 0

    /**
     * The order's status as withdrawStatus reports it: 9 canceled / 7 failed when the operator said
     * so, else 4 (withdrawing) with no transaction for it yet, 8 (redispatched) after a resend
     * until a new transaction for it, 5 (confirming), 6 (success) or 7 (failed) after the latest
     * transaction for it.
     */
    fun orderStatus(recordId: String): Int? {
        val order = orders.firstOrNull { it.recordId == recordId }
        val tx = txs.lastOrNull { recordId in it.recordIds }
        order?.finalStatus?.let { return it }
        if (order?.redispatchedAt != null && (tx == null || tx.time < order.redispatchedAt!!)) return 8
        if (tx == null) return if (order != null) 4 else null
        return when (txStatus(tx)) {
            1 -> 6
            2 -> 7
            else -> 5
        }
    }

}
