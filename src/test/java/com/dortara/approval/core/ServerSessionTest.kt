package com.dortara.approval.core

import com.dortara.common.TIME_DIFF
import com.dortara.common.log.WLog
import com.dortara.common.net.Api
import com.dortara.common.net.websocket.OkhttpWebSocketClient
import dispatchserver.DeviceReply
import dispatchserver.DeviceSocket
import kotlinx.coroutines.Job
import okhttp3.WebSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/**
 * The websocket session of the registered, unlocked app (StandInApp) with the dispatch server
 * stand-in: the server's ping, log_level and disconnect, the client's own ping and the 60-second
 * silence rule of OkhttpWebSocketClient.
 */
class ServerSessionTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun start() {
            StandInApp.start()
        }
    }

    private val app = StandInApp.app
    private val server = StandInApp.server
    private val ws = OkhttpWebSocketClient.INSTANCE

    private fun session(): DeviceSocket =
        server.awaitAuthenticated(StandInApp.deviceUuid, 30_000) ?: throw AssertionError("no authenticated session")

    private fun call(req: String, data: String?): DeviceReply =
        server.awaitReply(server.send(req, data, session().deviceUuid)) ?: throw AssertionError("no answer to $req")

    /** Waits for a newly authenticated session that replaces [old], and for its auth_result. */
    private fun reconnectedFrom(old: DeviceSocket): DeviceSocket {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            server.session(StandInApp.deviceUuid)?.takeIf { it !== old }?.let { s ->
                while (System.currentTimeMillis() < end && server.replies.none { it.rep == "auth_result" && it.time >= s.openedAt }) Thread.sleep(20)
                return s
            }
            Thread.sleep(50)
        }
        throw AssertionError("no new session")
    }

    private fun field(name: String) = OkhttpWebSocketClient::class.java.getDeclaredField(name).apply { isAccessible = true }

    @Test
    fun sessionOnTheDeviceSocketTakesServerTimeAndLogLevel() {
        // connected at <socket base><deviceUuid>; auth_result started the build work (this app
        // broadcasts in sync mode, so the broadcast controller schedules nothing of its own)
        val socket = field("webSocket").get(ws) as WebSocket
        assertEquals(Api.SOCKET_BASE_URL.replaceFirst("ws", "http") + StandInApp.deviceUuid, socket.request().url.toString())
        assertEquals(true, app.buildController.javaClass.getDeclaredField("started").apply { isAccessible = true }.get(app.buildController))

        // ping: the server clock 10 minutes ahead sets the time difference
        assertEquals("0000", call("ping", """{"timestamp":${System.currentTimeMillis() + 600_000}}""").code)
        assertTrue("TIME_DIFF $TIME_DIFF", Math.abs(TIME_DIFF - 600_000) < 5_000)
        assertEquals("0000", call("ping", """{"timestamp":${System.currentTimeMillis()}}""").code)
        assertTrue(Math.abs(TIME_DIFF) < 5_000)

        // log_level: the device's log level (index in WLog.LEVEL) follows the server
        assertEquals("0000", server.awaitReply(server.operator.logLevel("DEBUG"))!!.code)
        assertEquals(1, WLog.instance.getDeviceInfo()!!.logLevel)
        assertEquals("0000", server.awaitReply(server.operator.logLevel("error"))!!.code)
        assertEquals(4, WLog.instance.getDeviceInfo()!!.logLevel)

        // refusals: no data
        assertEquals("1003", call("ping", null).code)
        assertEquals("1003", call("log_level", null).code)
    }

    @Test
    fun disconnectMakesTheDeviceConnectAgain() {
        val old = session()
        server.operator.disconnect("test")
        reconnectedFrom(old)
        assertTrue(ws.isConnected())
        assertEquals("0000", call("ping", """{"timestamp":${System.currentTimeMillis()}}""").code)
    }

    /** Restarts the client's heartbeat loop (a check every 10 s), so that its next check runs now. */
    private fun checkHeartbeatNow() {
        (field("heartbeatJob").get(ws) as Job).cancel()
        ws.protectHeartbeat()
    }

    @Test
    fun clientPingsAndReconnectsAfterAMinuteOfSilence() {
        val old = session()
        // each heartbeat check sends the client's own ping
        checkHeartbeatNow()
        val end = System.currentTimeMillis() + 5_000
        while ("ping" !in old.requests && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue("no ping from the device", "ping" in old.requests)

        // nothing heard for over 60 s: the check closes the socket and, 5 s on, connects again
        field("lastHeartBeatTime").set(ws, System.currentTimeMillis() - 61_000)
        checkHeartbeatNow()
        reconnectedFrom(old)
        assertTrue(ws.isConnected())
    }
}
