/*
 * Drives each order-changing command from the server's operator and then checks the result from
 * both sides: the app's build records in its hot database, and the transactions, orders and
 * delegations the server state holds. The companion's setup runs once per class, sends every order
 * and request, and stores the orders in lateinit fields. Each test then polls until the build loop
 * has acted on its own order, so the tests share one set of loop rounds and depend on no test
 * order. Ids, addresses and replies are derived by helpers that wrap the server and the wallet.
 */
package com.dortara.approval.core

import com.dortara.approval.core.db.TransactionBuildRecord
import com.dortara.approval.core.db.dao.TransactionDao
import com.dortara.common.db.AddressDao
import com.dortara.common.db.Unspend
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.j256.ormlite.dao.DaoManager
import dispatchserver.Order
import dispatchserver.SentTx
import java.math.BigInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/**
 * The server's commands that change orders, add fee addresses and stake resources, sent by the
 * dispatch server stand-in to the registered, unlocked app; the build loop signs and sends what
 * they create. Everything that needs the build loop starts in [start], so its rounds serve all
 * tests at once.
 */
class OrderChangesTest {

    /**
     * JUnit runs start once before any test, so the lateinit orders are always set when a test
     * reads them.
     */
    companion object {
        private const val USDT_ERC20 = "0xdac17f958d2ee523a2206206994597c13d831ec7"
        /**
         * These are getters, so they read StandInApp only after start has set the server.
         */
        private val app get() = StandInApp.app
        private val server get() = StandInApp.server
        private val op get() = server.operator
        private lateinit var cancelLtc: Order
        private lateinit var accBtc: Order
        private lateinit var accBtc2: Order
        private lateinit var accEth: Order
        private lateinit var resendEth: Order
        private lateinit var heldUsdt: Order
        private lateinit var trxOrder: Order
        /**
         * Yields increasing decimal ids that begin 500 above the current milliseconds times 1000.
         * If the milliseconds were 2, the ids would be "2500", "2501", and so on.
         */
        private val ids = generateSequence(System.currentTimeMillis() * 1000 + 500) { it + 1 }.map { it.toString() }.iterator()
        private val stakeId = ids.next()
        private val eosId = ids.next()
        private val solCreateId = ids.next()
        /**
         * Holds only the message id. Its reply is checked in the SOL test.
         */
        private lateinit var solWithoutAccount: String
        private val trxAddress get() = address("TRX", 0)
        private val solAddress get() = address("SOL", 0)

        /**
         * Takes the first address the wallet derives for the currency, with index passed in both
         * index positions.
         */
        private fun address(currency: String, index: Long) = GoCoinHelper.createAddress(currency, 1, index, index)[0].address

        /**
         * Withdraws from the device's address at index to its own address at to, which is 9 unless
         * given. The flag defaults to the currency.
         */
        private fun order(currency: String, amount: String, index: Long, flag: String = currency, to: Long = 9) =
            op.withdraw(currency, address(currency, to), amount, flag, targetAddrIndex = index).order

        @BeforeClass
        @JvmStatic
        fun start() {
            StandInApp.start()
            val sync = server.awaitReply(op.syncPubkey())
            // Code 2005 is also accepted, for when another class in this JVM handed over the keys
            // shortly before. The raw reply serves as the failure message.
            assertTrue(sync?.raw, sync?.code == "0000" || sync?.code == "2005")
            // sent transactions stay unconfirmed while the class runs and the pool's delegations confirm
            // quickly; TRX fees go through the resource pool (fee mode 2); USDT-ERC20's fee limit is below any fee
            server.state.config.addProperty("confirmSeconds", 900)
            server.state.config.addProperty("delegateSeconds", 5)
            val fees = server.state.config.getAsJsonObject("fees")
            fees.getAsJsonObject("*").addProperty("feeMode", 2)
            fees.getAsJsonObject("ERC20").addProperty("feeLimit", "0.0000001")
            // The refused broadcast keeps this order's signed record waiting, which the cancel
            // test relies on.
            cancelLtc = order("LTC", "1", 0)
            op.refuseSend(cancelLtc.recordId)
            // the second BTC order from the address spends the first one's change
            accBtc = order("BTC", "0.2", 1)
            // A second recipient, at index 8, lets the combined replacement's outputs be told
            // apart from the first order's.
            accBtc2 = order("BTC", "0.15", 1, to = 8)
            accEth = order("ETH", "0.3", 0)
            resendEth = order("ETH", "0.4", 1)
            heldUsdt = order("ERC20", "5", 2, USDT_ERC20)
            trxOrder = order("TRX", "20", 1)
            ok(op.trxStake(stakeId, trxAddress, 0, "100"))
            ok(op.eosResourceTrade(eosId, "", "0", "1", "1.5", "0.5", "0"))
            // This is sent before the create on the next line, while the address still holds no
            // nonce account, and is not awaited here.
            solWithoutAccount = op.solCreateNonceAccount(solAddress, 0, "0", 0, ids.next(), solAddress)
            ok(op.solCreateNonceAccount(solAddress, 0, "0.01", 1, solCreateId))
        }

        private fun ok(messageId: String) = reply(messageId, "0000")

        /**
         * The reply is null when awaitReply gives up. Its raw text is the assertion message.
         */
        private fun reply(messageId: String, code: String) {
            val r = server.awaitReply(messageId)
            assertEquals(r?.raw, code, r?.code)
        }

        /**
         * Polls every 250 ms and tries once more after the deadline, so a value that arrives
         * during the last sleep still counts.
         */
        private fun <T : Any> await(what: String, timeoutMs: Long = 90_000, get: () -> T?): T {
            val end = System.currentTimeMillis() + timeoutMs
            while (System.currentTimeMillis() < end) {
                get()?.let { return it }
                Thread.sleep(250)
            }
            return get() ?: throw AssertionError("timed out waiting for $what")
        }

        /**
         * Opens a new DAO on each call and reads the app's current rows for the record.
         */
        private fun records(recordId: String): List<TransactionBuildRecord> =
            TransactionDao(app.hotDataConnectionSource).getTransactionsByRecordId(recordId)

        /**
         * One server transaction can carry several record ids, as the combined BTC replacement
         * does.
         */
        private fun txs(recordId: String): List<SentTx> = server.state.txs.filter { recordId in it.recordIds }

        private fun sentTx(recordId: String, count: Int = 1): List<SentTx> =
            await("$count transaction(s) for $recordId") { txs(recordId).takeIf { it.size >= count } }

        private fun decode(currency: String, tx: SentTx): JsonObject =
            JsonParser.parseString(GoCoinHelper.decodeTransaction(currency, tx.rawHex)).asJsonObject

        /**
         * Strips "0x" and parses the rest as hex. For example, "0x4a817c800" gives 20000000000. It
         * gives null when the field is absent or JSON null.
         */
        private fun JsonObject.num(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asString?.removePrefix("0x")?.let { BigInteger(it, 16) }
    }

    @Test
    fun withdrawCancelCancelsWaitingRecordsAndReleasesTheirUnspents() {
        // the signed LTC order waits at status 1 while the server refuses its broadcast
        val held = await("the signed LTC order") { records(cancelLtc.recordId).firstOrNull { it.status == 1 && it.errorLog == "8" } }
        // The held record's extraData is a JSON array of the unspents it spends, each with a hash.
        val inputs = JsonParser.parseString(held.extraData).asJsonArray.map { it.asJsonObject["hash"].asString }
        val unspends = DaoManager.createDao(app.hotDataConnectionSource, Unspend::class.java)
        // Before the cancel, at least one of those inputs is at a status other than 1.
        assertTrue(unspends.queryForAll().any { it.hash in inputs && it.status != 1 })

        ok(op.cancel(cancelLtc.recordId))
        // After the cancel, the only record for the order is at status 5, and all its inputs are
        // back at status 1.
        assertEquals(listOf(5), records(cancelLtc.recordId).map { it.status })
        assertTrue(unspends.queryForAll().filter { it.hash in inputs }.all { it.status == 1 })
        assertEquals(9, server.state.orders.first { it.recordId == cancelLtc.recordId }.finalStatus)
        // An empty recordId is refused with 1003.
        reply(op.send("withdraw_cancel", mapOf("recordId" to "")), "1003")
    }

    @Test
    fun resendBuildsSignsAndSendsTheOrderAgain() {
        val first = sentTx(resendEth.recordId).single()
        // the order's transaction failed
        ok(op.settle(first.hash, false)!!)
        assertEquals(4, records(resendEth.recordId).single().status)
        // a bad review signature and an unknown record are refused
        val o = op.resend(resendEth.recordId)
        reply(op.send("resend", mapOf("recordId" to resendEth.recordId, "sign" to "AAAA", "reviewPubkeyId" to op.reviewKeys.last().id, "salt" to "00")), "2001")
        reply(op.send("resend", mapOf("recordId" to "1", "sign" to "AAAA", "reviewPubkeyId" to op.reviewKeys.last().id, "salt" to "00")), "4001")
        ok(o)
        // The second transaction for the record is the resent one, with a new hash.
        val second = sentTx(resendEth.recordId, 2).last()
        assertNotEquals(first.hash, second.hash)
        assertEquals("resend", JsonParser.parseString(second.body).asJsonObject["sendType"].asString)
        val rs = await("the resent record") { records(resendEth.recordId).takeIf { l -> l.any { it.isResend && it.status == 2 } } }
        // The original record stays at 4, and a separate isResend record carries the new hash.
        assertEquals(4, rs.first { !it.isResend }.status)
        assertEquals(second.hash, rs.first { it.isResend }.hash)
    }

    @Test
    fun txAcceleratorRebuildsAnEvmOrderWithTheHigherFeeAndTheSameNonce() {
        val first = sentTx(accEth.recordId).single()
        // An unknown businessId is refused with 2003.
        reply(op.accelerate("B0", "40000000000"), "2003")
        ok(op.accelerate(accEth.businessId, "40000000000"))
        val second = sentTx(accEth.recordId, 2).last()
        val (d1, d2) = decode("ETH", first) to decode("ETH", second)
        assertEquals(d1.num("nonce"), d2.num("nonce"))
        // This reads gasPrice or, failing that, maxFeePerGas, so either fee field of the decoded
        // transaction is compared. The first fee is 20000000000 and the second doubles it.
        assertEquals(BigInteger("20000000000"), d1.num("gasPrice") ?: d1.num("maxFeePerGas"))
        assertEquals(BigInteger("40000000000"), d2.num("gasPrice") ?: d2.num("maxFeePerGas"))
        assertEquals(second.hash, await("the replacement record sent") { records(accEth.recordId).firstOrNull { it.accelerate && it.hash != null } }.hash)
    }

    @Test
    fun txAcceleratorReplacesBitcoinOrdersWithOneCombinedTransaction() {
        val orders = listOf(accBtc, accBtc2)
        val sent = orders.map { o -> sentTx(o.recordId).single() }
        for (o in orders) await("the BTC order sent") { records(o.recordId).firstOrNull { it.hash != null } }
        fun vin(tx: SentTx) = decode("BTC", tx)["vin"].asJsonArray.map { it.asJsonObject["txid"].asString }
        // the order that spends the other's change is accelerated; its fee must be higher than the order's
        val child = orders[sent.indexOfFirst { tx -> vin(tx).any { it in sent.map { s -> s.hash } } }]
        // A fee of 0.00001 is refused with 2009.
        reply(op.accelerate(child.businessId, "0.00001"), "2009")
        ok(op.accelerate(child.businessId, "0.0002"))
        // one transaction pays both orders from the inputs they took from outside
        val replacement = await("the replacement") { server.state.txs.firstOrNull { it.recordIds.containsAll(orders.map { o -> o.recordId }) } }
        // The expected inputs are both orders' inputs minus the parent's hash. For example, parent
        // vin {a} and child vin {P, b} give {a, b}.
        assertEquals((sent.flatMap { vin(it) } - sent.map { it.hash }.toSet()).toSet(), vin(replacement).toSet())
        val outputs = decode("BTC", replacement)["vout"].asJsonArray.map { it.asJsonObject["scriptPubKey"].asJsonObject["addresses"].asJsonArray[0].asString }
        assertTrue(outputs.containsAll(listOf(address("BTC", 9), address("BTC", 8))))
        val body = JsonParser.parseString(replacement.body).asJsonObject
        assertEquals("replace", body["sendType"].asString)
        // replacedRecordIds is a JSON array encoded inside a string.
        assertEquals(orders.map { it.recordId }.toSet(), JsonParser.parseString(body["replacedRecordIds"].asString).asJsonArray.map { it.asString }.toSet())
        for (o in orders) await("the order's record of the replacement") { records(o.recordId).firstOrNull { it.accelerate && it.hash == replacement.hash && it.status == 2 } }
    }

    @Test
    fun overrideLimitLetsAHeldOrderThrough() {
        // over its fee limit, the order is held unsigned
        await("the USDT order held") { records(heldUsdt.recordId).firstOrNull { it.errorLog == "18" } }
        assertTrue(txs(heldUsdt.recordId).isEmpty())
        // The operator takes the record id as a number.
        ok(op.overrideLimit(heldUsdt.recordId.toLong()))
        assertEquals(1, records(heldUsdt.recordId).single().feeLimitOverride)
        val tx = sentTx(heldUsdt.recordId).single()
        assertEquals(tx.hash, await("the USDT record sent") { records(heldUsdt.recordId).firstOrNull { it.status == 2 } }.hash)
    }

    @Test
    fun addSenderAddsAFeeAddressForTheCurrencyAndIndex() {
        // Index 0 for ETH is refused with 1003, and an unknown currency with 1100.
        reply(op.addSender("ETH", 0), "1003")
        reply(op.addSender("NOCOIN", 3), "1100")
        ok(op.addSender("ETH", 7))
        val added = AddressDao(app, app.hotDataConnectionSource).getFeeAddress("ETH", 7)
        assertEquals(address("ETH", 7), added?.address)
        await("the address pushed") { server.state.addresses.firstOrNull { it.currency == "ETH" && it.addrIndex == 7L } }
    }

    @Test
    fun trxStakeAndResourceDelegationAreSignedAndSent() {
        // an account the device does not hold is refused
        reply(op.trxStake(ids.next(), address("TRX", 9), 0, "100"), "0001")
        val stake = sentTx(stakeId).single()
        assertEquals("trxFreezeBalance", stake.endpoint)
        // The stake record's type is 15, and the transaction goes to the trxFreezeBalance
        // endpoint.
        assertEquals(15, records(stakeId).single().type)
        // the withdraw order waits for the pool's bandwidth, then goes out
        val delegation = await("a delegation") { server.state.delegations.firstOrNull { it.toAddress == address("TRX", 1) } }
        assertEquals(0, delegation.resourceType)
        val tx = sentTx(trxOrder.recordId).single()
        // The withdrawal is sent only after the delegation's time.
        assertTrue(tx.time > delegation.time)
        assertEquals(address("TRX", 9), decode("TRX", tx)["to"].asString)
    }

    @Test
    fun eosResourceTradeCreatesAStakeRecordThatIsSent() {
        val tx = sentTx(eosId).single()
        assertEquals("eosDelegatebw", tx.endpoint)
        val r = records(eosId).single()
        // The EOS record's type is 10, with an amount of 2.0.
        assertEquals(10, r.type)
        assertEquals(2.0, r.amount, 0.0)
        // Empty data is refused with 1003.
        reply(op.send("api_eos_resource_trade", ""), "1003")
    }

    @Test
    fun solCreateNonceAccountCreatesAndWithdrawsNonceAccounts() {
        // the address must be the index's, the balance must cover the amount, and a withdrawal needs a nonce account
        reply(op.solCreateNonceAccount(address("SOL", 1), 0, "0.01", 1, ids.next()), "2011")
        reply(op.solCreateNonceAccount(solAddress, 0, "1000", 1, ids.next()), "2010")
        // This is the reply to the withdrawal that start sent before any nonce account existed.
        reply(solWithoutAccount, "0001")
        val create = sentTx(solCreateId).single()
        assertEquals("createNonceAccount", create.endpoint)
        assertEquals(33, records(solCreateId).single().type)
        val account = JsonParser.parseString(create.body).asJsonObject["nonceAccount"].asString
        // Funds the new nonce account on the server, so it can be withdrawn.
        server.state.setBalance("SOL", account, "0.01")
        // the new account can be withdrawn right away
        val withdrawId = ids.next()
        // A type of 0 and an amount of 0, together with the account, make the withdrawal, recorded
        // as type 34.
        ok(op.solCreateNonceAccount(solAddress, 0, "0", 0, withdrawId, account))
        val withdraw = sentTx(withdrawId).single()
        assertEquals(account, JsonParser.parseString(withdraw.body).asJsonObject["nonceAccount"].asString)
        assertEquals(34, records(withdrawId).single().type)
        // a SOL order from the address signs with a nonce account it holds
        val secondId = ids.next()
        ok(op.solCreateNonceAccount(solAddress, 0, "0.01", 1, secondId))
        val second = JsonParser.parseString(sentTx(secondId).single().body).asJsonObject["nonceAccount"].asString
        // Only this second account is funded, so the SOL order's record must name it as its source
        // nonce account.
        server.state.setBalance("SOL", second, "0.01")
        val sol = order("SOL", "1", 0)
        sentTx(sol.recordId)
        assertEquals(second, JsonParser.parseString(records(sol.recordId).single().trxExtData).asJsonObject["sourceNonceAccount"].asString)
    }
}
