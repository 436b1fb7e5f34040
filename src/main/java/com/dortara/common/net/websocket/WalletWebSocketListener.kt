package com.dortara.common.net.websocket

import okio.ByteString

/**
 * Events of a WalletWebsocket. Every callback does nothing by default; subclasses override the
 * ones they need.
 */
open class WalletWebSocketListener {
    open fun onOpen(webSocket: WalletWebsocket, message: String?) {}

    open fun onMessage(webSocket: WalletWebsocket, text: String) {}

    open fun onMessage(webSocket: WalletWebsocket, bytes: ByteString) {}

    open fun onClosing(webSocket: WalletWebsocket, code: Int, reason: String) {}

    open fun onClosed(webSocket: WalletWebsocket, code: Int, reason: String?) {}

    open fun onFailure(webSocket: WalletWebsocket, t: Throwable, message: String?) {}

    /**
     * Called once a second while a reconnect is pending, with the seconds left.
     */
    open fun countingDownToReconnecte(webSocket: WalletWebsocket, seconds: Int) {}

    open fun reconnecting(webSocket: WalletWebsocket) {}
}
