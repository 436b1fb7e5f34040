package com.dortara.common.net.websocket

/**
 * Data of the server's "authentication" request: the text the device signs with its key.
 */
data class AuthMessage(val text: String)
