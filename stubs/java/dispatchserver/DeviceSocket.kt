/*
 * Stand-in for the dispatch server (the server that hands withdraw orders to this signing device;
 * it can't be had here). This file: one device's websocket at <socket base><deviceUuid>, in the
 * envelopes the app's RequestObj / ResponseObj define: server -> device
 * {"req": cmd, "id": id, "data": "<JSON as a string>"}, device -> server
 * {"data": ..., "rep": cmd, "id": id, "msg": ..., "code": "0000" ok}. On open it sends
 * authentication with a fresh random text, checks the SHA256withRSA signature the device returns
 * with the key the device registered, and answers auth_result (deviceConfig alias, uuid,
 * expireTime, logLevel, useStatus, isOnline). The device's own requests (its ping) are answered;
 * its replies are printed and kept.
 */
package dispatchserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.SecureRandom
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** What a device sent back for one command. */
data class DeviceReply(
    val deviceUuid: String,
    val rep: String,
    val id: String,
    val code: String?,
    val msg: String?,
    /** The reply's data as text: the app sends its JSON as a string. */
    val data: String?,
    val raw: String,
    val time: Long,
) {
    val ok get() = code == "0000"
}

class DeviceSocket(private val server: DispatchServer, val deviceUuid: String) : WebSocketListener() {
    @Volatile
    var webSocket: WebSocket? = null
        private set

    @Volatile
    var authenticated = false
        private set

    /** What the device said it supports in its authentication reply (cancelOrderSupport, multiSenderSupport). */
    @Volatile
    var capabilities: JsonObject = JsonObject()
        private set

    val openedAt = System.currentTimeMillis()

    /** The device's own requests (its ping), by name, oldest first. */
    val requests = java.util.concurrent.CopyOnWriteArrayList<String>()
    private var authId: String? = null
    private var authText: String? = null

    override fun onOpen(webSocket: WebSocket, response: Response) {
        this.webSocket = webSocket
        server.sessionOpened(this)
        authText = WireCrypto.b64(ByteArray(24).also { SecureRandom().nextBytes(it) })
        authId = send("authentication", server.state.gson.toJson(mapOf("text" to authText)))
    }

    /** Sends {"req", "id", "data"}; data is already JSON text (or any text, or null). Returns the id. */
    fun send(cmd: String, data: String?): String {
        val id = server.nextId()
        val text = server.state.gson.toJson(JsonObject().apply {
            addProperty("req", cmd)
            addProperty("id", id)
            addProperty("data", data)
        })
        val sent = webSocket?.send(text) ?: false
        if (cmd != "ping" || server.verbose) println("[dispatch] -> $deviceUuid $text${if (sent) "" else " (not sent: socket closed)"}")
        return id
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        server.touch()
        val o = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
        if (o == null) {
            println("[dispatch] <- $deviceUuid (not JSON) $text")
            return
        }
        fun field(name: String) = o.get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
        val rep = field("rep")
        val req = field("req")
        val id = field("id") ?: ""
        if (rep != null) {
            val reply = DeviceReply(deviceUuid, rep, id, field("code"), field("msg"), field("data"), text, System.currentTimeMillis())
            if (rep == "authentication" && id == authId) checkAuthentication(reply)
            server.replyReceived(reply)
        } else if (req != null) {
            // The device's own heartbeat (req "ping") and any other request: acknowledged.
            if (req != "ping" || server.verbose) println("[dispatch] <- $deviceUuid $text")
            requests += req
            webSocket.send(server.state.gson.toJson(JsonObject().apply {
                add("data", null)
                addProperty("rep", req)
                addProperty("id", id)
                addProperty("msg", "success")
                addProperty("code", "0000")
            }))
        } else {
            println("[dispatch] <- $deviceUuid (neither req nor rep) $text")
        }
    }

    private fun checkAuthentication(reply: DeviceReply) {
        val device = server.state.device(deviceUuid)
        val answer = reply.data?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
        val sign = answer?.get("sign")?.takeIf { it.isJsonPrimitive }?.asString
        val passed = reply.ok && device != null && WireCrypto.verify(authText ?: "", sign, device.publicKey)
        authText = null
        if (passed) {
            capabilities = answer!!.deepCopy().apply { remove("sign") }
            authenticated = true
            val config = mapOf(
                "alias" to device!!.alias, "uuid" to device.uuid, "expireTime" to device.expireTime,
                "logLevel" to device.logLevel, "useStatus" to device.useStatus, "isOnline" to true,
            )
            send("auth_result", server.state.gson.toJson(mapOf("success" to true, "deviceConfig" to config)))
            println("[dispatch] device $deviceUuid authenticated ${capabilities}")
            server.sessionAuthenticated(this)
        } else {
            val why = when {
                device == null -> "no device registered with this uuid"
                !reply.ok -> "the device answered code ${reply.code}"
                else -> "the signature does not verify with the registered key"
            }
            println("[dispatch] device $deviceUuid failed authentication: $why")
            send("auth_result", server.state.gson.toJson(mapOf("success" to false, "deviceConfig" to null)))
            webSocket?.close(1008, "authentication failed")
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(1000, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        println("[dispatch] websocket of $deviceUuid closed: $code $reason")
        authenticated = false
        server.sessionClosed(this)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        println("[dispatch] websocket of $deviceUuid failed: $t")
        authenticated = false
        server.sessionClosed(this)
    }
}
