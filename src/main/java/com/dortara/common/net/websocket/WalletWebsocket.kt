/*
 * Defines a websocket client: connect takes an optional heartbeat supplier and returns the client
 * so calls can be chained, and listeners are added and removed separately.
 */
package com.dortara.common.net.websocket

interface WalletWebsocket {
    fun connect(url: String, heartbeat: (() -> Any)? = null): WalletWebsocket
    fun reconnect(url: String)
    fun disconnect()
    fun onlyDisconnect()
    fun isConnected(): Boolean
    fun addWebsocketListener(listener: WalletWebSocketListener)
    fun sendMessage(msg: Any)
    fun flushHeartbeatTime()
    fun removeWebsocketListener(listener: WalletWebSocketListener)
}
