/*
 * Keeps one shared OkHttp WebSocket connection open and passes its events to registered
 * WalletWebSocketListener objects. connect opens the socket and installs a callback object that
 * updates the connected and connecting flags, runs a TCP ping to the socket's host and notifies
 * listeners. A failure that the client did not request starts a 20-second countdown and then
 * reconnects to the same URL. A daemon coroutine, started when INSTANCE is created, checks the
 * connection about every 10 s: after more than a minute without incoming text it closes the socket
 * and reconnects, and while connected it sends the caller-supplied heartbeat message. The INSTANCE
 * monitor guards the listener list and connect, while the boolean flags are read and written from
 * several threads outside it.
 */
package com.dortara.common.net.websocket

import com.dortara.common.linfo
import com.dortara.common.log
import com.dortara.common.lprint
import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.dortara.common.net.tcping.Output
import com.dortara.common.net.tcping.TcpPing
import com.dortara.common.services.WalletEventManager
import com.dortara.common.utils.CoroutineUtils
import java.util.concurrent.ScheduledFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * The private constructor makes the companion's INSTANCE the only instance, and every synchronized
 * block locks on that object.
 */
class OkhttpWebSocketClient private constructor() :WalletWebsocket {
    companion object{
        /**
         * Built lazily under a lock; building it starts the heartbeat loop, so the first access to
         * INSTANCE or get() begins periodic checks before any connect call.
         */
        val INSTANCE: OkhttpWebSocketClient by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            OkhttpWebSocketClient().apply {
                isConnecting = false
                startHeartBeat()
            }
        }

        fun get():WalletWebsocket{
            return INSTANCE
        }
        /**
         * Delay in ms after each check; a check can itself take up to 7 s, so checks start 10 to
         * 17 s apart.
         */
        const val HEART_BEAT_INTERVAL_TIME=10000L
    }



    private var webSocket: WebSocket? = null
    var isSocketConnected = false
    /**
     * Set by disconnect and onlyDisconnect and cleared by connect; while true, onFailure starts no
     * countdown and the silence check does not reconnect.
     */
    var isClientClosed = false //是否是主动关闭
    /**
     * Set by connect and cleared by the close or failure callbacks, countdowns and reconnects;
     * onOpen leaves it true, so connect's early return also covers an open socket.
     */
    var isConnecting = false
    internal val listeners= mutableListOf<WalletWebSocketListener>()
    private var scheduleWithFixedDelay: ScheduledFuture<*>? = null
    /**
     * connect replaces this only when given a non-null supplier, so an earlier supplier survives
     * reconnects that pass the stored one back.
     */
    internal var heartbeat: (() -> Any)? = null

    private var isCountingDown = false //是否正处于倒计时重连

    override fun connect(url: String,heartbeat:(() -> Any)?): OkhttpWebSocketClient {
        return synchronized(INSTANCE) {
            if (url.isEmpty()) {
                return@synchronized INSTANCE
            }
            isClientClosed = false
            linfo(
              "websocket",
                "websocket 开始连接 connect isConnecting=$isConnecting $this"
            )
            // isClientClosed has already been cleared, so calling connect on a live connection
            // still re-enables automatic reconnects.
            if (isConnecting || isSocketConnected) return@synchronized INSTANCE

            if (null != heartbeat) {
                this.heartbeat =heartbeat
            }



            isConnecting = true
            // Each connect builds a fresh OkHttpClient.
            val client = OkHttpClient.Builder().build()
            val request = Request.Builder()
                .url(url)
                .get().build()
            // Storing the socket here makes it the current one, which the stale-event guards in
            // the callbacks compare against.
            this@OkhttpWebSocketClient.webSocket =
                client.newWebSocket(request, object : WebSocketListener() {

                    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                        // Events of a socket since replaced by a newer one (disconnect, silence
                        // reconnect) are dropped: they would mark the newer connection closed.
                        if (synchronized(INSTANCE) { webSocket !== this@OkhttpWebSocketClient.webSocket }) return
                        super.onClosed(webSocket, code, reason)
                        isSocketConnected = false
                        isConnecting = false
                        pingTest()
                        log("WebSocketClient", "onClosed：code=${code},reason=${reason}")

                        synchronized(INSTANCE) {
                            // Listeners run while INSTANCE is locked, so a listener that blocks
                            // also holds up connect and listener registration on other threads.
                            listeners.forEach {
                                it.onClosed(INSTANCE, code, reason)
                            }
                        }
                    }

                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                        // a replaced socket's event is dropped, as in onClosed
                        if (synchronized(INSTANCE) { webSocket !== this@OkhttpWebSocketClient.webSocket }) return
                        super.onClosing(webSocket, code, reason)
                        isSocketConnected = false
                        isConnecting = false
                        log("WebSocketClient", "onClosing：code=${code},reason=${reason}")
                        pingTest()
                        synchronized(INSTANCE) {
                            listeners.forEach {
                                it.onClosing(INSTANCE, code, reason)
                            }
                        }
                    }

                    override fun onFailure(
                        webSocket: WebSocket,
                        t: Throwable,
                        response: Response?
                    ) {
                        // a replaced socket's event is dropped, as in onClosed
                        if (synchronized(INSTANCE) { webSocket !== this@OkhttpWebSocketClient.webSocket }) return
                        super.onFailure(webSocket, t, response)
                        isSocketConnected = false
                        isConnecting = false
                        WalletEventManager
                            .newEvent(t)

                        pingTest()
                        // 20 000 ms, which countDownToReconnect splits into twenty one-second
                        // ticks.
                        val timStamp=20*1000L
                        log(
                            "WebSocketClient",
                            "websocket连接失败：t=${t.message},response=${response?.code}"+",将在${timStamp/1000}秒后重新连接"
                        )
                        t?.let {
                            try {
                                linfo("WebSocketClient",t.stackTraceToString())
                            }catch (e:Exception){
                                linfo("WebSocketClient",e.stackTraceToString())
                            }
                        }

                        synchronized(INSTANCE) {
                            listeners.forEach {
                                it.onFailure(INSTANCE, t, response?.message)
                            }
                        }
                        // A close the client asked for ends here; listeners have heard about the
                        // failure, but no reconnect is scheduled.
                        if (isClientClosed){
                            return
                        }
                        try {
                            webSocket.close(1000,"client close")
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                        try {
                            webSocket.cancel()
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                        // The countdown takes its reconnect URL from this failed socket's request.
                        countDownToReconnect(timStamp,webSocket)

                    }

                    override fun onMessage(webSocket: WebSocket, text: String) {
                        lprint("WebSocketClient：websocket新消息：msg=${text}")
                        super.onMessage(webSocket, text)
                        // Text that arrives while not marked connected is dropped; every accepted
                        // message resets the silence timer, so any server text counts as a
                        // heartbeat.
                        if (!isSocketConnected) return
                        flushHeartbeatTime()
                        try {
                            synchronized(INSTANCE) {
                                listeners.forEach {
                                    it.onMessage(INSTANCE, text)
                                }
                            }
                            handleMessage(text)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                    // Binary frames reach listeners even when not marked connected and do not
                    // reset the silence timer.
                    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                        super.onMessage(webSocket, bytes)
                        synchronized(INSTANCE) {
                            listeners.forEach {
                                it.onMessage(INSTANCE, bytes)
                            }
                        }
                    }

                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        super.onOpen(webSocket, response)
                        isSocketConnected = true
                        log("WebSocketClient", "websocket 连接成功")
                        // Starting the timer at open gives the server a full minute to send its
                        // first text message.
                        lastHeartBeatTime = System.currentTimeMillis()
                        synchronized(INSTANCE) {
                            listeners.forEach {
                                it.onOpen(INSTANCE, response.message)
                            }
                        }
                    }
                })
            INSTANCE
        }
    }

    /**
     * Runs the TCP ping on CoroutineUtils' IO dispatcher rather than on OkHttp's callback thread.
     */
    private fun pingTest() {
        CoroutineScope(CoroutineUtils.DISPATCHER_OTHER_IO).launch {
            execuTcping()
        }
    }

    /**
     * Reads the host of whatever socket is current under the lock; with no socket nothing runs,
     * and the ping's output lines and final result are only logged.
     */
    private fun execuTcping() {
        synchronized(INSTANCE) {
            var host=webSocket?.request()?.url?.host
            host?.let {
                TcpPing.start(it, 443,8,object :
                    Output {
                    override fun write(line: String) {
                        linfo("WebSocketClient-tcping", "$line")
                    }
                }, object : TcpPing.Callback{
                    override fun complete(r: TcpPing.Result) {
                        linfo("WebSocketClient-tcping", r.toJson())
                    }
                })
            }

        }

    }

    fun isCountingDown():Boolean{
        return isCountingDown
    }
    /**
     * Setting the flag true from outside blocks new countdowns until it is cleared again.
     */
    fun setCountingDown(b:Boolean){
        isCountingDown=b
    }

    /**
     * With timeInterval 20 000 the loop runs 20 times, telling listeners 19, 18 … 0 with a 1 s
     * delay after each, so the reconnect comes about 20 s after the failure. It stops early once a
     * connection is pending or open or the client has closed.
     */
    private fun countDownToReconnect(timeInterval:Long,webSocket: WebSocket) {
        if (isCountingDown){
            return
        }
        isCountingDown=true
        isSocketConnected = false
        isConnecting = false
        CoroutineScope(Dispatchers.Default).launch {
            for (time in 0 until (timeInterval / 1000)) {
                if (isConnecting || isSocketConnected || isClientClosed) {
                    break
                }
                val timeDown = (timeInterval / 1000) - (time + 1)
                synchronized(INSTANCE) {
                    for (listener in listeners) {
                        listener?.countingDownToReconnecte(
                            this@OkhttpWebSocketClient,
                            timeDown.toInt()
                        )
                    }
                }
                delay(1000)
            }
            linfo(
                "WebSocketClient",
                "countDownToReconnect isConnected=${isSocketConnected},isConnecting=${isConnecting}"
            )
            // Cleared before the final check, so a later failure can start a fresh countdown even
            // when this one ends without reconnecting.
            isCountingDown=false
            if (isSocketConnected||isConnecting||isClientClosed){
                return@launch
            }
            synchronized(INSTANCE) {
                for (listener in listeners) {
                    listener?.reconnecting(this@OkhttpWebSocketClient)
                }
            }
            // connect still returns early if another path started a connection meanwhile.
            connect(webSocket.request().url.toString(),heartbeat)
        }
    }

    /**
     * Clearing both flags lets connect get past its early return. The old socket is cancelled only
     * if connect replaced it; because the field then points elsewhere, the guards drop the old
     * socket's close and failure events.
     */
    override fun reconnect(url: String) {
        val staleSocket = webSocket
        isSocketConnected=false
        isConnecting=false
        connect(url, heartbeat)
        if (staleSocket !== webSocket) staleSocket?.cancel()
    }

    /**
     * Wall-clock ms of the last accepted text message or open, compared against a 60 s limit in
     * checkHeartbeat.
     */
    private var lastHeartBeatTime = System.currentTimeMillis()

    override fun isConnected(): Boolean {
        return isSocketConnected
    }

    private var heartbeatJob: Job? = null
    //10秒检测一次
    fun protectHeartbeat() {
        // Only the current time goes into this log line; the real effect is restarting the
        // heartbeat loop if its job is no longer active.
        val lastHeartbeatTime = System.currentTimeMillis()
        val heartbeatJob = heartbeatJob
        linfo("Websocket", "lastHeartbeatTime:${lastHeartbeatTime},heartbeatJob?.isActive =${heartbeatJob?.isActive}")
        startHeartBeat()
    }
    /**
     * Updated at the start of each check, so startHeartBeat can log how long the checks have been
     * idle.
     */
    private var lastCheckHeatBeatTime = System.currentTimeMillis()
    /**
     * Returns if the loop is active; otherwise launches an endless loop on the daemon dispatcher
     * in which errors and the withTimeout cancellation are logged and the loop continues.
     */
    private fun startHeartBeat(){

        val heartbeatJob = heartbeatJob
        if (heartbeatJob?.isActive == true) {
            return
        }

        val checkInterval=System.currentTimeMillis()-lastCheckHeatBeatTime
        linfo("Websocket", "checkInterval:${checkInterval}")

        this.heartbeatJob = CoroutineScope(CoroutineUtils.DISPATCHER_DAEMON).launch {
            while (true){
                try {
                    // Each check is cut off after 7 s (the 5 s wait before a silence reconnect
                    // plus 2 s); the timeout is caught below so the loop keeps running.
                    withTimeout(7 * 1000) {
                        try {
                            checkHeartbeat()
                        }catch (e:Exception){
                            linfo("Websocket", e.stackTraceToString())
                        }
                    }
                }catch (e:Exception){
                    linfo("Websocket", e.stackTraceToString())
                }
                delay(HEART_BEAT_INTERVAL_TIME)
            }
        }
    }

    /**
     * Example: if the last text came 70 s ago, 70 000 exceeds 60 000, so it closes an open socket,
     * waits 5 s, marks the client disconnected, reports a plain Exception with a null message to
     * listeners, and reconnects to the same URL. A fresh connection is usually not open yet, so
     * the heartbeat send that follows is skipped.
     */
    private suspend fun checkHeartbeat() {
        // serverTime is only logged; the timeout uses the local clock.
        val serverTime = serverTime()
        lastCheckHeatBeatTime= System.currentTimeMillis()
        log("heartbeatCheck", "serverTime=$serverTime lastHeartBeatTime=${lastHeartBeatTime} difference=${serverTime - lastHeartBeatTime}ms,msgInQueSize=${webSocket?.queueSize()}")
        if (!isClientClosed && System.currentTimeMillis() - lastHeartBeatTime > 1 * 60 * 1000) {
            log(javaClass.simpleName, "No heartbeats from server, closing websocket")
            if (isSocketConnected) {
                webSocket?.close(1000, "No heartbeats from server")
            }
            delay(5*1000)

            isSocketConnected=false
            isConnecting=false

            if (null!=webSocket){
                synchronized(INSTANCE) {
                    for (it in listeners){
                        it.onFailure(INSTANCE, Exception(),null)
                    }
                }
            }

            val requestUrl=webSocket?.request()?.url?.toString()
            requestUrl?.let {
                val staleSocket = webSocket
                // The stale socket is cancelled only when connect installed a new one, so its late
                // events are dropped by the guards.
                connect(requestUrl, heartbeat)
                if (staleSocket !== webSocket) staleSocket?.cancel()
            }
        }

        log("heartbeatCheck","websocket:checkHeartbeat isConnected=$isSocketConnected heartbeat=$heartbeat")
        if (isSocketConnected){
            try {
                // A failing supplier or send is ignored, so the check still finishes.
                val msg=heartbeat?.invoke()
                if (null!=msg) {
                    lprint("websocket:sendHeartbeat msg=${msg.toJson()}")
                    sendMessage(msg)
                }
            }catch (e:Exception){

            }
        }
    }



    override fun flushHeartbeatTime() {
        lastHeartBeatTime = System.currentTimeMillis()

    }

    /**
     * Serialized with toJson and dropped silently when not connected; OkHttp's send result is only
     * logged.
     */
    override fun sendMessage(msg: Any) {
        if (isSocketConnected) {
            val b=webSocket?.send(msg.toJson())
            lprint("WebSocketClient--- sendMessage:msg=${msg.toJson()}  $b")
        }
    }

    /**
     * Clears all listeners, then cancels at once. The resulting failure callback finds
     * isClientClosed set and starts no countdown; the heartbeat loop keeps running but will not
     * reconnect.
     */
    override fun disconnect() {
        isClientClosed = true
        isSocketConnected = false
        synchronized(INSTANCE) { listeners.clear() }
        webSocket?.cancel()
    }

    /**
     * Keeps listeners and closes gracefully with code 1000, so listeners still get onClosing and
     * onClosed.
     */
    override fun onlyDisconnect() {
        isClientClosed = true
        isSocketConnected = false
        try {
            webSocket?.close(1000, "")
        }catch (e:Exception){
        }
    }

    /**
     * contains uses equals, so an equal listener is never added twice.
     */
    override fun addWebsocketListener(listener: WalletWebSocketListener){
        synchronized(INSTANCE) {
            if (listeners.contains(listener)) return
            listeners.add(listener)
        }
    }

    /**
     * Removes every entry equal to the listener, not just the first.
     */
    override fun removeWebsocketListener(listener: WalletWebSocketListener){
        synchronized(INSTANCE){
           var it=listeners.iterator()
           while (it.hasNext()){
               if (it.next() == listener) {
                   it.remove()
               }
           }
        }
    }

    private fun handleMessage(msg: String) {

    }

    /**
     * Declares nothing beyond WalletWebSocketListener itself.
     */
    abstract class SocketMessageListener : WalletWebSocketListener() {
    }
}
