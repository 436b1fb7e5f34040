/*
 * Checks that WebSocket frames reach the handler named by "req" through the application's own
 * connectSocket wiring, using a MockWebServer whose single queued response upgrades the
 * connection. The test connects, waits until both ends are open, sends three frames and collects
 * the replies by id, then shuts down in an order that leaves no listener of this test on the
 * shared OkhttpWebSocketClient.
 */
package com.dortara.common.controllers

import com.dortara.common.TIME_DIFF
import com.dortara.common.TestWalletApplication
import com.dortara.common.net.websocket.OkhttpWebSocketClient
import com.dortara.common.net.websocket.WalletWebSocketListener
import com.dortara.common.net.websocket.WalletWebsocket
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BaseSocketMessageListenerTest {

    @Test
    fun textFrameReachesTheCmdHandlerNamedByReqAndUnknownOnesGet1000() {
        val replies = LinkedBlockingQueue<JsonObject>()
        val opened = CountDownLatch(1)
        var serverSide: WebSocket? = null
        val server = MockWebServer()
        // Only one response is queued, so exactly one connection is expected.
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                serverSide = webSocket
                opened.countDown()
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                replies.add(JsonParser.parseString(text).asJsonObject)
            }
        }))
        server.start()
        val app = TestWalletApplication(socketRepo = server.url("/ws/").toString().replace("http", "ws"))
        // The uuid is appended to the socket path, which the path assertion below checks as
        // /ws/uuid-1.
        app.localConfigService.localConfig!!.deviceUuid = "uuid-1"
        val client = OkhttpWebSocketClient.INSTANCE
        try {
            // the program's join: the client, the application's listener and its controller
            app.connectSocket()
            assertTrue(opened.await(10, TimeUnit.SECONDS))
            assertEquals("/ws/uuid-1", server.takeRequest().path)
            // onOpen of the client runs after the server's; wait until the client takes frames
            val deadline = System.currentTimeMillis() + 10_000
            while (!client.isConnected() && System.currentTimeMillis() < deadline) Thread.sleep(20)

            // The timestamp is 60 s ahead, so after the ping TIME_DIFF must fall within 5 s of
            // 60_000; for example, 59_990 passes.
            val serverTime = System.currentTimeMillis() + 60_000
            // data is a JSON string nested in the frame, so its quotes are escaped.
            serverSide!!.send("""{"req":"ping","id":"7","data":"{\"timestamp\":$serverTime}"}""")
            serverSide!!.send("""{"req":"no_such_cmd","id":"8","data":""}""")
            // "not json" makes the ping handler throw instead of parsing a timestamp.
            serverSide!!.send("""{"req":"ping","id":"9","data":"not json"}""")
            val byId = HashMap<String, JsonObject>()
            // Replies are keyed by id, so no order among the three is assumed.
            while (!byId.keys.containsAll(listOf("7", "8", "9"))) {
                val reply = replies.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("no reply in $byId")
                byId[reply["id"].asString] = reply
            }
            assertEquals("ping", byId["7"]!!["rep"].asString)
            assertEquals("0000", byId["7"]!!["code"].asString)
            assertTrue(Math.abs(TIME_DIFF - 60_000) < 5_000)
            assertEquals("no_such_cmd", byId["8"]!!["rep"].asString)
            assertEquals("1000", byId["8"]!!["code"].asString)
            // a handler that throws is answered with 1000 as well
            assertEquals("1000", byId["9"]!!["code"].asString)
        } finally {
            // TIME_DIFF is global, so it is reset before later tests run.
            TIME_DIFF = 0
            // close both ends and wait for the client's own report, so no late callback of this
            // socket reaches the shared client after the test
            val closed = CountDownLatch(1)
            // Counts down on either close or failure, whichever report the client gives.
            val watcher = object : WalletWebSocketListener() {
                override fun onClosed(webSocket: WalletWebsocket, code: Int, reason: String?) = closed.countDown()
                override fun onFailure(webSocket: WalletWebsocket, t: Throwable, message: String?) = closed.countDown()
            }
            // The app's listener is removed first so it gets no callback from the close.
            client.removeWebsocketListener(app.listener)
            client.addWebsocketListener(watcher)
            client.onlyDisconnect()
            serverSide?.close(1000, null)
            closed.await(5, TimeUnit.SECONDS)
            client.removeWebsocketListener(watcher)
            server.shutdown()
        }
    }
}
