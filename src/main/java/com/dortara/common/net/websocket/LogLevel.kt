/*
 * Wraps one log level as plain text rather than an enum.
 */
package com.dortara.common.net.websocket

data class LogLevel(
    val logLevel: String
)
