/*
 * Runs the approval application end to end against a MockWebServer that upgrades /ws/ requests to
 * a WebSocket, so the test plays the dispatch server: it sends command frames as RequestObj JSON
 * and puts every text frame the app writes back into one queue. The companion's start builds the
 * app over a temporary directory, stores device settings and an ETH address row, connects the
 * socket, waits until the client reports connected, and then hands over two RSA review keys with
 * sync_pubkey; every test relies on that order and on those keys. call pairs a sent id with its
 * reply by polling the shared queue. The tests then read the stored build rows through
 * TransactionDao and pass a stored record through the build chain's signature check.
 */
package com.dortara.approval.core.controller

import com.dortara.approval.core.JdbcDataService
import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.common.utils.GoogleAuthenticator
import com.dortara.approval.core.db.TransactionBuildRecord
import com.dortara.approval.core.db.dao.TransactionDao
import com.dortara.common.db.Address
import com.dortara.common.db.Transaction
import com.dortara.common.md5
import com.dortara.common.net.websocket.OkhttpWebSocketClient
import com.dortara.common.net.websocket.RequestObj
import com.dortara.common.serverTime
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.utils.cypto.OTP
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.j256.ormlite.dao.DaoManager
import java.nio.file.Files
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.apache.commons.codec.binary.Base32
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/**
 * The approval app as the program starts it (init, connectSocket), driven by a dispatch server on
 * 127.0.0.1 that sends the socket commands as text frames and reads the answers.
 */
class SocketMessageControllerTest {

    /**
     * State shared by all tests of the class: one server, one server-side socket, one reply queue
     * and one id counter, so ids never repeat within a run.
     */
    companion object {
        private const val DEVICE_UUID = "uuid-approval-1"
        private const val SOURCE = "0x00000000000000000000000000000000000000a1"
        private const val TARGET = "0x00000000000000000000000000000000000000b2"
        private val gson = Gson()
        private val app = WalletApplication.INSTANCE
        private val server = MockWebServer()
        private val replies = LinkedBlockingQueue<JsonObject>()
        private lateinit var serverSide: WebSocket
        private val closed = CountDownLatch(1)
        /**
         * Pre-incremented before use, so the first frame carries id "101".
         */
        private var lastId = 100
        /**
         * New key pairs on each run; their public halves become review keys "pk1" and "pk2" in
         * start, and their private halves sign the reviews in withdrawRecords.
         */
        private val review1: KeyPair = KeyPairGenerator.getInstance("RSA").genKeyPair()
        private val review2: KeyPair = KeyPairGenerator.getInstance("RSA").genKeyPair()

        @BeforeClass
        @JvmStatic
        fun start() {
            // Released when the server side of the socket opens; start waits on it for up to 10 s.
            val opened = CountDownLatch(1)
            server.dispatcher = object : Dispatcher() {
                // A dispatcher answers every request, unlike a single enqueued response: paths
                // starting with /ws/ get the WebSocket upgrade, and anything else gets 404.
                override fun dispatch(request: RecordedRequest): MockResponse =
                    if (request.path!!.startsWith("/ws/")) MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                        override fun onOpen(webSocket: WebSocket, response: Response) {
                            // serverSide is lateinit and is set before opened is counted down, so
                            // any code after opened.await can send on it.
                            serverSide = webSocket
                            opened.countDown()
                        }

                        override fun onMessage(webSocket: WebSocket, text: String) {
                            // Replies from all tests land in this one queue, and each reader skips
                            // the frames it does not need.
                            replies.add(JsonParser.parseString(text).asJsonObject)
                        }

                        // stop waits up to 5 s on this latch before shutting the server down.
                        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = closed.countDown()
                    }) else MockResponse().setResponseCode(404)
            }
            server.start()
            // A new temporary directory gives each run empty databases, and the mock server's root
            // URL is the repository the app talks to.
            val data = JdbcDataService(Files.createTempDirectory("approval").toFile(), server.url("/").toString())
            app.init(data, data.logService)
            // Set before connectSocket; DEVICE_UUID is also part of the text the second review
            // signs in withdrawRecords.
            app.localConfigService.localConfig!!.apply {
                deviceUuid = DEVICE_UUID
                merchantId = "merchant-1"
            }
            // The double MD5 of this password is part of the sync_pubkey HMAC key below, so both
            // values must stay the same.
            app.localConfigService.userPassword = "device-pass"
            // the address the wallet derived for ETH index 0
            DaoManager.createDao(app.hotDataConnectionSource, Address::class.java).create(Address().apply {
                address = SOURCE; currency = "ETH"; addressIndex = 0; type = 1
            })
            // The server's onOpen can fire before the client takes frames, so after opened the
            // loop also polls isConnected every 20 ms for up to 10 s.
            app.connectSocket()
            assertTrue(opened.await(10, TimeUnit.SECONDS))
            val deadline = System.currentTimeMillis() + 10_000
            while (!OkhttpWebSocketClient.get().isConnected() && System.currentTimeMillis() < deadline) Thread.sleep(20)

            // the server hands over the review keys, signed with the Google code and the password
            val pubkeys = gson.toJson(listOf(mapOf("pk1" to encode(review1.public.encoded)), mapOf("pk2" to encode(review2.public.encoded))))
            // The time step is serverTime in seconds divided by 30; for example 1_700_000_000_000
            // ms gives step 56_666_666.
            val code = GoogleAuthenticator.verifyCode(Base32().decode(app.localConfigService.googleKey), serverTime() / 1000 / 30)
            // HMAC-SHA256 over the JSON key list, keyed by the code followed by MD5 applied twice
            // to the password.
            val sign = OTP.hmacSha256(pubkeys, code + "device-pass".md5().md5())
            // Setup fails unless this answers "0000"; afterwards the app holds pk1 and pk2, which
            // withdrawRecords names in reviewPkId.
            assertEquals("0000", call("sync_pubkey", gson.toJson(ServerPubkey(pubkeys, sign)))["code"].asString)
        }

        @AfterClass
        @JvmStatic
        fun stop() {
            // The app's listener is removed first so it gets no close callbacks; then the client
            // disconnects, the server closes its end, and the test waits for onClosed before
            // shutdown.
            OkhttpWebSocketClient.get().removeWebsocketListener(app.listener)
            OkhttpWebSocketClient.get().onlyDisconnect()
            serverSide.close(1000, null)
            closed.await(5, TimeUnit.SECONDS)
            server.shutdown()
        }

        /**
         * Standard Base64 with padding, used for key bytes and signatures.
         */
        private fun encode(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

        /** Sends one command frame and waits for the answer carrying its id. */
        private fun call(req: String, data: String?): JsonObject {
            // Pre-increment gives each call an id not used before in the run.
            val id = (++lastId).toString()
            serverSide.send(gson.toJson(RequestObj(req, id, data)))
            // Frames without "rep" or with another id are dropped, including replies left behind
            // by earlier tests, so they are lost to later readers.
            while (true) {
                // Each poll waits up to 15 s, and every frame that arrives restarts the wait; a
                // timeout fails with the command's name.
                val reply = replies.poll(15, TimeUnit.SECONDS) ?: throw AssertionError("no answer to $req")
                if (reply["id"]?.asString == id && reply.has("rep")) return reply
            }
        }
    }

    /**
     * SHA256withRSA over the text's UTF-8 bytes, returned as Base64, the form the payload's
     * reviewSign carries.
     */
    private fun sign(text: String, key: PrivateKey): String = Signature.getInstance("SHA256withRSA").run {
        initSign(key)
        update(text.toByteArray())
        encode(sign())
    }

    /** A withdraw_records payload whose first review is signed by [firstReviewer]. */
    private fun withdrawRecords(recordId: String, firstReviewer: PrivateKey, amount: String = "0.5"): String {
        // For example, recordId "7001" gives businessId "B7001", used in both signed texts and in
        // the payload so they match.
        val businessId = "B$recordId"
        // key=value pairs joined by &, for example
        // "businessId=B7001&address=…b2&amount=0.5&currency=ETH&flag=ETH"; signing with review2
        // here gives a signature that pk1 does not verify.
        val first = sign("businessId=$businessId&address=$TARGET&amount=$amount&currency=ETH&flag=ETH", firstReviewer)
        // Always signed by review2, so only the first review can be varied by the caller.
        val second = sign("businessId=$businessId&deviceUuid=$DEVICE_UUID&targetAddrIndex=0", review2.private)
        // A one-element list; reviewPkId and reviewSign pair by position around "|": pk1 with the
        // first signature, pk2 with the second.
        return gson.toJson(listOf(mapOf(
            "address" to TARGET, "amount" to amount, "businessId" to businessId, "currency" to "ETH",
            "currencyName" to "ETH", "decimals" to 18, "flag" to "ETH", "recordId" to recordId,
            "reviewPkId" to "pk1|pk2", "reviewSign" to "$first|$second", "targetAddrIndex" to 0
        )))
    }

    private fun records(recordId: String) = TransactionDao(app.hotDataConnectionSource).getTransactionsByRecordId(recordId)

    /**
     * Creates one row per status given, all with the same recordId and ETH currency and flag, in
     * one batch; insert("7003", 0, 2) makes two rows with statuses 0 and 2.
     */
    private fun insert(recordId: String, vararg statuses: Int) = TransactionDao(app.hotDataConnectionSource)
        .createNewTransactionBatch(*statuses.map { s ->
            TransactionBuildRecord().apply { this.recordId = recordId; currency = "ETH"; flag = "ETH"; status = s }
        }.toTypedArray())

    /** What the build chain's signature check passes on to the next handler. */
    private fun validated(record: Transaction): Collection<Transaction> {
        // The real next handler is replaced by one that collects what it receives, so an empty
        // result means the check stopped the record.
        val passed = mutableListOf<Transaction>()
        val handler = ValidateTxDataHandler(app).apply {
            nextHandler = object : TransactionHandler(app) {
                override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
                    passed += transactions
                }
            }
        }
        // runBlocking because handleTx suspends.
        runBlocking { handler.handleTx("ETH", listOf(record)) }
        return passed
    }

    @Test
    fun authenticationAnswersASignatureTheDevicePublicKeyVerifies() {
        // Creates the device key whose public half getDevicePubKey returns below, which must
        // verify the signed challenge.
        app.localConfigService.generatePrivateKey()
        val reply = call("authentication", """{"text":"challenge-42"}""")
        assertEquals("0000", reply["code"].asString)
        // The reply's data field is itself a JSON string, so it is parsed a second time.
        val data = JsonParser.parseString(reply["data"].asString).asJsonObject
        assertEquals(1, data["cancelOrderSupport"].asInt)
        val publicKey = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(app.getDevicePubKey())))
        assertTrue(Signature.getInstance("SHA256withRSA").run {
            initVerify(publicKey)
            update("challenge-42".toByteArray())
            verify(Base64.getDecoder().decode(data["sign"].asString))
        })
    }

    @Test
    fun authenticationWithoutDeviceKeyOrTextIsRefused() {
        // The config object is shared by every test, so the key is restored in finally even when
        // the assertion fails.
        val config = app.localConfigService.localConfig!!
        val key = config.privateKey
        config.privateKey = null
        try {
            assertEquals("1002", call("authentication", """{"text":"challenge-43"}""")["code"].asString)
        } finally {
            config.privateKey = key
        }
        // An empty data string is refused with "1003" whether or not a device key is set.
        assertEquals("1003", call("authentication", "")["code"].asString)
    }

    @Test
    fun withdrawRecordsWithValidReviewSignsStoresARecordToBuild() {
        val reply = call("withdraw_records", withdrawRecords("7001", review1.private))
        assertEquals("0000", reply["code"].asString)
        val stored = records("7001").single()
        assertEquals(0, stored.status)
        assertEquals(SOURCE, stored.sourceAddress)
        assertEquals("0.5", stored.amountStr)
        // Passing through validated shows that review1's first signature and review2's second are
        // accepted.
        assertEquals(listOf("7001"), validated(stored).map { it.recordId })
    }

    @Test
    fun withdrawRecordsWithABadReviewSignIsRefused() {
        // the first review signed with the second reviewer's key
        assertEquals("0000", call("withdraw_records", withdrawRecords("7002", review2.private))["code"].asString)
        // Nothing passes the check, and the stored row's errorLog is set to "6".
        assertTrue(validated(records("7002").single()).isEmpty())
        assertEquals("6", records("7002").single().errorLog)
        // an empty list or no data is answered at once
        assertEquals("1003", call("withdraw_records", "[]")["code"].asString)
        assertEquals("1003", call("withdraw_records", null)["code"].asString)
    }

    @Test
    fun aResentWithdrawRecordIsAnsweredByTheCheckOfItsFields() {
        // more digits than a Double keeps: the same order again matches the stored row
        val amount = "0.12345678901234567891"
        // Sent twice with the same amount, both get "0000", and a single row stays stored.
        assertEquals("0000", call("withdraw_records", withdrawRecords("7005", review1.private, amount))["code"].asString)
        assertEquals("0000", call("withdraw_records", withdrawRecords("7005", review1.private, amount))["code"].asString)
        // another amount under the same record id is refused, and the stored order stays
        assertEquals("2007", call("withdraw_records", withdrawRecords("7005", review1.private, "0.6"))["code"].asString)
        // The stored amountStr keeps all 20 decimal places of the first order.
        assertEquals(amount, records("7005").single().amountStr)
    }

    @Test
    fun withdrawRecordsBeyondWhatOneWindowHoldsAreRefused() {
        // a 5 s window holds 50 orders, so of 101 sent at once some are refused at once
        val ids = (1..101).map { n ->
            (++lastId).toString().also { serverSide.send(gson.toJson(RequestObj("withdraw_records", it, withdrawRecords("8$n", review1.private)))) }
        }
        val codes = HashMap<String, String>()
        // Replies are keyed by frame id in any order, and only frames with "rep" count.
        while (!codes.keys.containsAll(ids)) {
            // On timeout the message lists the ids still unanswered, found by set difference.
            val reply = replies.poll(15, TimeUnit.SECONDS) ?: throw AssertionError("no answer to ${ids - codes.keys}")
            if (reply.has("rep")) codes[reply["id"].asString] = reply["code"].asString
        }
        val refused = ids.count { codes[it] == "0001" }
        assertTrue(refused > 0)
        // Every id not refused must get "0000", so no third code may appear; for example, 51
        // refused means 50 accepted.
        assertEquals(101 - refused, ids.count { codes[it] == "0000" })
    }

    @Test
    fun withdrawCancelMovesWaitingRecordsToCancelled() {
        insert("7003", 0, 2)
        assertEquals("0000", call("withdraw_cancel", """{"recordId":"7003"}""")["code"].asString)
        // Only the status-0 row becomes 5, and the status-2 row keeps 2; the check relies on rows
        // coming back in insertion order.
        assertEquals(listOf(5, 2), records("7003").map { it.status })
        // Without recordId the command is refused with "1003".
        assertEquals("1003", call("withdraw_cancel", "{}")["code"].asString)
    }

    @Test
    fun txAcceleratorWithEmptyDataIsRefused() {
        // "" parses to no message at all
        assertEquals("1003", call("tx_accelerator", "")["code"].asString)
    }

    @Test
    fun overrideLimitSetsFeeLimitOverrideOnWaitingRecords() {
        insert("7004", 0, 2)
        // Here id is sent as a JSON number, not a string.
        assertEquals("0000", call("withdraw_records_override_limit", """{"id":7004}""")["code"].asString)
        // Keyed by status, so the two rows stay apart only because their statuses differ.
        val byStatus = records("7004").associate { it.status to (it as TransactionBuildRecord).feeLimitOverride }
        // Only the status-0 row gets feeLimitOverride 1; the status-2 row keeps 0.
        assertEquals(mapOf(0 to 1, 2 to 0), byStatus)
    }
}
