package com.dortara.approval.core

import com.dortara.approval.core.db.TransactionBuildRecord
import com.dortara.approval.core.db.dao.TransactionDao
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dispatchserver.Order
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/**
 * The app's main job against the dispatch server stand-in: withdraw_records orders are checked,
 * stored (WithdrawRequestCache, every 5 s), built, signed and sent by the build loop (every 10 s),
 * and finished by sync_txstatus. Every order goes out at the start, so one round of the loop
 * serves all chains at once.
 */
class WithdrawJobTest {

    companion object {
        private const val USDT_ERC20 = "0xdac17f958d2ee523a2206206994597c13d831ec7"
        private const val USDC_ERC20 = "0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48"
        private const val USDT_TRC20 = "TR7NHqjeKQxGTCi8q8ZY4pL8otSzgjLj6t"
        private val app get() = StandInApp.app
        private val server get() = StandInApp.server
        private val orders = HashMap<String, Order>()

        /**
         * One order of each further chain family the app builds (stand-in UTXO encoding, Cardano,
         * Omni, OP-stack L1 fee, Arbitrum, Solana token, TON jetton, Symbol mosaic, Cosmos, EOS,
         * Stellar, Algorand, NEAR, Filecoin, Polkadot) with its amount; the flag is the state file's.
         * OMNI's 2 USDT is more than the 1.5 BTC that its address holds for the fee.
         */
        private val FAMILIES = linkedMapOf(
            "ZEC" to "0.3", "ADA" to "12", "OMNI" to "2", "OPT_ERC20" to "7", "ARB1" to "0.2", "SPL" to "4",
            "JETTON" to "6", "XYM_TOKEN" to "3", "ATOM" to "2.5", "EOS" to "1.5", "XLM" to "20", "ALGO" to "3",
            "NEAR" to "2", "FIL" to "0.8", "DOT" to "1.2",
        )

        /** One of the device's own addresses further along the path, as the recipient (EOS: an account). */
        private fun recipient(currency: String) =
            if (currency == "EOS") "standinrecv1" else GoCoinHelper.createAddress(currency, 1, 9, 9)[0].address

        @BeforeClass
        @JvmStatic
        fun start() {
            StandInApp.start()
            val sync = server.awaitReply(server.operator.syncPubkey())
            // 2005: the keys were handed over less than a minute ago (by another class in this JVM)
            assertTrue(sync?.raw, sync?.code == "0000" || sync?.code == "2005")
            // the server's fee limit for this token is below its gas cost
            server.state.section("fees")!!.add("ERC20:$USDC_ERC20", JsonParser.parseString("""{"feeLimit": "0.0005"}"""))
            // sent transactions stay pending (the record at status 2) until the operator settles them
            server.state.config.addProperty("confirmSeconds", 900)
            fun send(key: String, currency: String, amount: String, flag: String = currency) {
                orders[key] = server.operator.withdraw(currency, recipient(currency), amount, flag).order
            }
            send("ETH", "ETH", "0.5")
            send("ERC20", "ERC20", "12.5", USDT_ERC20)
            send("BTC", "BTC", "0.2")
            send("TRX", "TRX", "150")
            send("TRC20", "TRC20", "30", USDT_TRC20)
            send("XRP", "XRP", "25")
            send("aboveBalance", "ETH", "20")
            send("feeOverLimit", "ERC20", "3", USDC_ERC20)
            val flags = server.state.config.getAsJsonArray("currencies").map { it.asJsonObject }
                .associate { it["currency"].asString to it["flag"].asString }
            FAMILIES.forEach { (currency, amount) -> send(currency, currency, amount, flags.getValue(currency)) }
            orders["wrongSign"] = sendWithWrongReviewSign()
        }

        /** An ETH order of 5 whose first review signed 0.5. */
        private fun sendWithWrongReviewSign(): Order {
            val id = "${System.currentTimeMillis()}999"
            val businessId = "B$id"
            val target = recipient("ETH")
            val keys = server.operator.reviewKeys
            val signs = listOf(
                keys[0].sign("businessId=$businessId&address=$target&amount=0.5&currency=ETH&flag=ETH"),
                keys[1].sign("businessId=$businessId&deviceUuid=${StandInApp.deviceUuid}"),
            )
            val order = Order(id, businessId, StandInApp.deviceUuid, "ETH", "ETH", target, "5", null, System.currentTimeMillis())
            server.state.orders += order
            server.operator.send("withdraw_records", listOf(mapOf(
                "address" to target, "amount" to "5", "businessId" to businessId, "currency" to "ETH",
                "currencyName" to "Ethereum", "decimals" to 18, "flag" to "ETH", "recordId" to id,
                "reviewPkId" to keys.joinToString("|") { it.id }, "reviewSign" to signs.joinToString("|"),
            )))
            return order
        }

        private fun <T : Any> await(what: String, get: () -> T?): T {
            val end = System.currentTimeMillis() + 40_000
            while (System.currentTimeMillis() < end) {
                get()?.let { return it }
                Thread.sleep(200)
            }
            return get() ?: throw AssertionError("timed out waiting for $what")
        }

        private fun record(order: Order): TransactionBuildRecord? =
            TransactionDao(app.hotDataConnectionSource).getTransactionsByRecordId(order.recordId).firstOrNull()

        /** The transaction the stand-in received for the order, once the app holds its hash, decoded by the wallet. */
        private fun sent(key: String): JsonObject {
            val order = orders.getValue(key)
            val tx = await("a transaction for $key") { server.state.txs.firstOrNull { order.recordId in it.recordIds } }
            assertEquals(tx.hash, await("the hash of $key") { record(order)?.hash })
            return JsonParser.parseString(GoCoinHelper.decodeTransaction(order.currency, tx.rawHex)).asJsonObject
        }

        /** The error code unsentAddRecord reported for the order. */
        private fun reported(order: Order): Int = await("the unsent report of ${order.recordId}") {
            server.state.recorded.filter { it.kind == "unsentAddRecord" }
                .flatMap { JsonParser.parseString(it.body).asJsonObject.getAsJsonArray("unsentList") }
                .map { it.asJsonObject }.firstOrNull { it["withdrawId"].asString == order.recordId }?.get("unsentCode")?.asInt
        }

        private fun units(order: Order, decimals: Int) = BigDecimal(order.amount).movePointRight(decimals).toBigIntegerExact().toString()

        private fun assertAmount(expected: String, actual: String) = assertEquals(0, BigDecimal(expected).compareTo(BigDecimal(actual)))

        /**
         * Recipient and amount (in the coin's units) of a decoded transaction: an EVM transfer, an
         * Omni send (its reference output), the UTXO output to the order's address, else the
         * stand-in encoding's to (an SPL transfer's: the owner of the token account it pays) and
         * amount (Symbol's in the smallest units).
         */
        private fun paid(order: Order, tx: JsonObject): Pair<String, BigDecimal> {
            val decimals = server.state.decimals(order.currency, order.flag)
            val outputs = tx.getAsJsonArray("vout")?.map { it.asJsonObject }
                ?.mapNotNull { o -> o.getAsJsonObject("scriptPubKey").getAsJsonArray("addresses").firstOrNull()?.let { it.asString to o["value"].asBigDecimal } }
            return when {
                tx.has("transfer") -> tx.getAsJsonObject("transfer")
                    .let { it["to"].asString to BigDecimal(it["value"].asString).movePointLeft(if (it["contract"].isJsonNull) 18 else decimals) }
                tx.has("omni") -> outputs!![0].first to tx.getAsJsonObject("omni")["amount"].asBigDecimal
                outputs != null -> outputs.first { it.first == order.address }
                else -> (tx.getAsJsonObject("params")["solDestTokenAccountOwner"] ?: tx["to"]).asString to
                    tx["amount"].asBigDecimal.movePointLeft(if (tx["chain"].asString == "XYM") decimals else 0)
            }
        }
    }

    @Test
    fun evmOrderIsSentAsASignedTransferToItsTarget() {
        val order = orders.getValue("ETH")
        val transfer = sent("ETH").getAsJsonObject("transfer")
        assertEquals(order.address.lowercase(), transfer["to"].asString.lowercase())
        assertEquals(units(order, 18), transfer["value"].asString)
    }

    @Test
    fun evmTokenOrderIsSentAsATokenTransfer() {
        val order = orders.getValue("ERC20")
        val transfer = sent("ERC20").getAsJsonObject("transfer")
        assertEquals(USDT_ERC20, transfer["contract"].asString.lowercase())
        assertEquals(order.address.lowercase(), transfer["to"].asString.lowercase())
        assertEquals(units(order, 6), transfer["value"].asString)
    }

    @Test
    fun utxoOrderPaysItsTargetAndTheChangeGoesBackToTheSource() {
        val order = orders.getValue("BTC")
        val outputs = sent("BTC").getAsJsonArray("vout").map { it.asJsonObject }
            .associate { it.getAsJsonObject("scriptPubKey").getAsJsonArray("addresses")[0].asString to it["value"].asString }
        assertEquals(setOf(order.address, record(order)!!.sourceAddress), outputs.keys)
        assertAmount(order.amount, outputs.getValue(order.address))
    }

    @Test
    fun tronOrdersAreSentForTrxAndTrc20() {
        val trx = orders.getValue("TRX")
        val trxTx = sent("TRX")
        assertEquals(trx.address, trxTx["to"].asString)
        assertEquals(units(trx, 6), trxTx["value"].asString)
        val trc20 = orders.getValue("TRC20")
        val trc20Tx = sent("TRC20")
        assertEquals(USDT_TRC20, trc20Tx["contractAddress"].asString)
        assertEquals(trc20.address, trc20Tx["to"].asString)
        assertEquals(units(trc20, 6), trc20Tx["value"].asString)
    }

    @Test
    fun standInChainOrderRunsThrough() {
        val order = orders.getValue("XRP")
        val tx = sent("XRP")
        assertEquals(order.address, tx["to"].asString)
        assertAmount(order.amount, tx["amount"].asString)
    }

    @Test
    fun everyChainFamilyPaysItsTargetTheOrderedAmount() {
        for (key in FAMILIES.keys) {
            val order = orders.getValue(key)
            val (to, amount) = paid(order, sent(key))
            assertEquals(key, order.address.lowercase(), to.lowercase())
            assertEquals(key, 0, BigDecimal(order.amount).compareTo(amount))
            assertEquals(key, 2, record(order)!!.status)
        }
    }

    @Test
    fun refusedOrdersAreNotSentAndAreReportedWithTheirError() {
        // 6 signature check failed, 0 balance too low, 18 fee over the limit
        for ((key, code) in listOf("wrongSign" to 6, "aboveBalance" to 0, "feeOverLimit" to 18)) {
            val order = orders.getValue(key)
            assertEquals(key, code, reported(order))
            assertEquals(key, code.toString(), record(order)!!.errorLog)
            assertTrue(key, server.state.txs.none { order.recordId in it.recordIds })
        }
    }

    @Test
    fun syncTxStatusSettlesTheRecord() {
        for ((key, success) in listOf("ETH" to true, "TRX" to false)) {
            val order = orders.getValue(key)
            sent(key)
            val reply = server.awaitReply(server.operator.settle(order.recordId, success)!!)
            assertEquals("0000", reply?.code)
            assertEquals(if (success) 3 else 4, record(order)!!.status)
        }
    }
}
