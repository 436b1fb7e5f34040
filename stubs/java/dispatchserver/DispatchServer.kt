/*
 * Stand-in for the dispatch server (the server that hands withdraw orders to this signing device;
 * it can't be had here): a plain server on 127.0.0.1 that lets the app's code run against it. One
 * port serves the HTTP endpoints (HttpEndpoints, under any prefix ending in v1/withdraw/<name>,
 * v1/collect/<name> or appManage/queryAppManage), the device websocket (DeviceSocket, any path
 * ending in /<deviceUuid>), PUT uploads to the pre-signed URLs it hands out (/upload/<taskId>), and
 * GET /_standin/status and /_standin/stop. Built on okhttp3 mockwebserver's Dispatcher.
 *
 * Start: main() below (settings dispatch.port, dispatch.state, dispatch.runDir, dispatch.idleMinutes,
 * dispatch.pingSeconds, dispatch.googleKey, dispatch.password as system properties, or as
 * environment variables DISPATCH_PORT ...), or in-process: DispatchServer().start(port) / stop().
 */
package dispatchserver

import com.google.gson.JsonObject
import java.io.File
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** A setting: the system property, else the environment variable (dispatch.port -> DISPATCH_PORT), else the default. */
fun setting(name: String, default: String): String =
    System.getProperty(name) ?: System.getenv(name.uppercase().replace('.', '_')) ?: default

const val DEFAULT_PORT = 18600

class DispatchServer(
    stateFile: File = File(setting("dispatch.state", "stubs/dispatch-server/state.json")),
    runDir: File = File(setting("dispatch.runDir", File(System.getProperty("java.io.tmpdir"), "dispatch-server").path)),
) {
    val state = StandInState(stateFile, runDir)
    val endpoints = HttpEndpoints(this)
    val operator = Operator(this)

    /** Open websockets by device uuid. */
    val sessions = ConcurrentHashMap<String, DeviceSocket>()

    /** Every reply the devices sent, oldest first. */
    val replies = CopyOnWriteArrayList<DeviceReply>()

    /** Files the device uploaded to the pre-signed URLs. */
    val uploads = CopyOnWriteArrayList<File>()

    /** Prints pings too. */
    @Volatile
    var verbose = false

    private var web: MockWebServer? = null
    private var timer: ScheduledExecutorService? = null
    private val stopped = CountDownLatch(1)
    private val ids = AtomicLong(System.currentTimeMillis() * 1000)
    private val replyListeners = ConcurrentHashMap<String, (DeviceReply) -> Unit>()
    private val uploadSecret = WireCrypto.hex(WireCrypto.sha256(java.util.UUID.randomUUID().toString().toByteArray()))

    @Volatile
    private var lastActivity = System.currentTimeMillis()

    val port: Int get() = web?.port ?: error("the stand-in is not started")
    val baseUrl: String get() = "http://127.0.0.1:$port/"
    /** What the app's Api.HTTP_BASE_URL should be set to. */
    val httpBaseUrl: String get() = "http://127.0.0.1:$port/service/api/"
    /** What the app's Api.SOCKET_BASE_URL should be set to (the device uuid is appended by the app). */
    val socketBaseUrl: String get() = "ws://127.0.0.1:$port/service/websocket/"

    /**
     * Starts on 127.0.0.1 (port 0 picks a free one). idleMinutes > 0 stops it after that long with
     * no request and no open websocket; pingSeconds is how often it pings authenticated devices.
     */
    fun start(port: Int = DEFAULT_PORT, idleMinutes: Long = 0, pingSeconds: Long = 20): DispatchServer {
        quietLogger.level = Level.WARNING
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = this@DispatchServer.dispatch(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        web = server
        timer = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "dispatch-stand-in-timer").apply { isDaemon = true } }.also { t ->
            t.scheduleWithFixedDelay({
                runCatching {
                    sessions.values.filter { it.authenticated }
                        .forEach { it.send("ping", state.gson.toJson(mapOf("timestamp" to System.currentTimeMillis()))) }
                }
            }, pingSeconds, pingSeconds, TimeUnit.SECONDS)
            t.scheduleWithFixedDelay({
                // mockwebserver keeps every request for takeRequest(); nothing here reads them back.
                while (runCatching { server.takeRequest(0, TimeUnit.MILLISECONDS) }.getOrNull() != null) Unit
                if (idleMinutes > 0 && sessions.isEmpty() && System.currentTimeMillis() - lastActivity > idleMinutes * 60_000) {
                    println("[dispatch] idle for $idleMinutes minutes: stopping")
                    Thread { stop() }.start()
                }
            }, 5, 5, TimeUnit.SECONDS)
        }
        lastActivity = System.currentTimeMillis()
        println("[dispatch] stand-in dispatch server on ${baseUrl} (HTTP base $httpBaseUrl, websocket base $socketBaseUrl), state ${state.stateFile}, run dir ${state.runDir}")
        return this
    }

    fun stop() {
        val server = web ?: return
        web = null
        timer?.shutdownNow()
        sessions.values.forEach { runCatching { it.webSocket?.close(1001, "stand-in stopping") } }
        runCatching { server.shutdown() }
        println("[dispatch] stopped")
        stopped.countDown()
    }

    fun isRunning() = web != null

    /** Blocks until stop() (by a command, GET /_standin/stop or the idle timer). */
    fun awaitStop() = stopped.await()

    fun touch() {
        lastActivity = System.currentTimeMillis()
    }

    fun nextId(): String = ids.incrementAndGet().toString()

    private fun dispatch(request: RecordedRequest): MockResponse {
        touch()
        val path = request.requestUrl?.encodedPath ?: request.path ?: "/"
        if (request.getHeader("Upgrade").equals("websocket", ignoreCase = true)) {
            return MockResponse().withWebSocketUpgrade(DeviceSocket(this, path.trimEnd('/').substringAfterLast('/')))
        }
        return when {
            path.endsWith("/_standin/stop") -> {
                Thread { Thread.sleep(200); stop() }.start()
                json(JsonObject().apply { addProperty("stopping", true) })
            }
            path.endsWith("/_standin/status") -> json(status())
            request.method == "PUT" && path.contains("/upload/") -> upload(request, path)
            request.method == "POST" -> {
                val route = routeOf(path) ?: return json(endpoints.fail(404, "unknown path $path"))
                val result = endpoints.handle(route, request.body.readUtf8())
                val code = result.get("code").asInt
                if (code != 200 || verbose) println("[dispatch] POST $route -> $code ${result.get("msg").asString}")
                json(result)
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun routeOf(path: String): String? = when {
        path.contains("/v1/withdraw/") -> path.substringAfter("/v1/withdraw/")
        path.contains("/v1/collect/") -> path.substringAfter("/v1/collect/")
        path.endsWith("appManage/queryAppManage") -> "appManage/queryAppManage"
        else -> null
    }

    private fun json(o: JsonObject) = MockResponse().setResponseCode(200)
        .setHeader("Content-Type", "application/json;charset=utf-8").setBody(state.gson.toJson(o))

    fun status(): JsonObject = JsonObject().apply {
        add("devices", state.gson.toJsonTree(state.devices.map { mapOf("uuid" to it.uuid, "alias" to it.alias, "remark" to it.remark) }))
        add("sessions", state.gson.toJsonTree(sessions.values.map { mapOf("uuid" to it.deviceUuid, "authenticated" to it.authenticated) }))
        addProperty("orders", state.orders.size)
        addProperty("transactions", state.txs.size)
        addProperty("replies", replies.size)
        addProperty("uploads", uploads.size)
        add("reviewKeyIds", state.gson.toJsonTree(operator.reviewKeys.map { it.id }))
    }

    // ---- pre-signed upload URLs ----

    /** A URL the device may PUT one file to until expireAt (ms): /upload/<taskId>?expires=..&sig=HMAC. */
    fun uploadUrl(taskId: String, expireAt: Long): String =
        "${baseUrl}upload/$taskId?expires=$expireAt&sig=${WireCrypto.hmacSha256Hex("$taskId:$expireAt", uploadSecret)}"

    private fun upload(request: RecordedRequest, path: String): MockResponse {
        val taskId = path.substringAfter("/upload/").trimEnd('/')
        val expires = request.requestUrl?.queryParameter("expires")?.toLongOrNull() ?: 0L
        val sig = request.requestUrl?.queryParameter("sig")
        if (sig != WireCrypto.hmacSha256Hex("$taskId:$expires", uploadSecret) || System.currentTimeMillis() > expires) {
            println("[dispatch] PUT upload/$taskId refused: bad or expired signature")
            return MockResponse().setResponseCode(403)
        }
        val file = File(state.runDir, "uploads/${taskId.replace(Regex("[^A-Za-z0-9._-]"), "_")}.zip")
        file.parentFile.mkdirs()
        file.outputStream().use { request.body.copyTo(it) }
        uploads += file
        state.record("upload", null, "{\"taskId\":\"$taskId\",\"file\":\"${file.path}\",\"bytes\":${file.length()}}")
        println("[dispatch] PUT upload/$taskId: ${file.length()} bytes -> $file")
        return MockResponse().setResponseCode(200)
    }

    // ---- websocket sessions ----

    internal fun sessionOpened(s: DeviceSocket) {
        sessions.put(s.deviceUuid, s)?.takeIf { it !== s }?.let { runCatching { it.webSocket?.close(1000, "replaced") } }
        println("[dispatch] websocket opened by ${s.deviceUuid}")
    }

    internal fun sessionAuthenticated(s: DeviceSocket) = touch()

    internal fun sessionClosed(s: DeviceSocket) {
        sessions.remove(s.deviceUuid, s)
    }

    internal fun replyReceived(reply: DeviceReply) {
        replies += reply
        if (reply.rep != "ping" || verbose) println("[dispatch] <- ${reply.deviceUuid} ${reply.raw}")
        replyListeners.remove(reply.id)?.invoke(reply)
    }

    /** Calls listener once with the reply to message id. */
    fun onReply(id: String, listener: (DeviceReply) -> Unit) {
        replies.firstOrNull { it.id == id }?.let { listener(it); return }
        replyListeners[id] = listener
    }

    /** The session of that device, or when null the only (else most recent) authenticated one. */
    fun session(deviceUuid: String? = null): DeviceSocket? =
        if (deviceUuid != null) sessions[deviceUuid]?.takeIf { it.authenticated }
        else sessions.values.filter { it.authenticated }.maxByOrNull { it.openedAt }

    /** Sends a command; data is JSON text (sent as the string the app expects) or null. Returns the message id. */
    fun send(cmd: String, data: String?, deviceUuid: String? = null): String {
        val s = session(deviceUuid) ?: error("no authenticated device session${deviceUuid?.let { " for $it" } ?: ""}")
        return s.send(cmd, data)
    }

    /** Waits until the device (or any device) holds an authenticated session. */
    fun awaitAuthenticated(deviceUuid: String? = null, timeoutMs: Long = 30_000): DeviceSocket? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            session(deviceUuid)?.let { return it }
            Thread.sleep(50)
        }
        return session(deviceUuid)
    }

    /** Waits for the device's reply to message id. */
    fun awaitReply(id: String, timeoutMs: Long = 15_000): DeviceReply? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            replies.firstOrNull { it.id == id }?.let { return it }
            Thread.sleep(50)
        }
        return replies.firstOrNull { it.id == id }
    }

    companion object {
        /** Held so the level set on it stays (java.util.logging keeps loggers weakly). */
        private val quietLogger: Logger = Logger.getLogger("okhttp3.mockwebserver.MockWebServer")
    }
}

/**
 * Starts the stand-in from the settings and reads operator commands from stdin ("help" lists
 * them). It runs until "stop", GET /_standin/stop, or dispatch.idleMinutes (default 60, 0 = never)
 * without requests and websockets; a closed stdin leaves it running.
 */
fun main() {
    val server = DispatchServer().start(
        setting("dispatch.port", DEFAULT_PORT.toString()).toInt(),
        setting("dispatch.idleMinutes", "60").toLong(),
        setting("dispatch.pingSeconds", "20").toLong(),
    )
    val googleKey = setting("dispatch.googleKey", "")
    val password = setting("dispatch.password", "")
    if (googleKey.isNotEmpty() && password.isNotEmpty()) server.operator.setDeviceSecrets(googleKey, password)
    Thread({ Console(server).run(System.`in`) }, "dispatch-stand-in-console").apply { isDaemon = true }.start()
    server.awaitStop()
}
