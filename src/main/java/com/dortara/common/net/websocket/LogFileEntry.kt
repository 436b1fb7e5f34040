/*
 * One log record split into time, level, tag and content strings.
 */
package com.dortara.common.net.websocket

data class LogFileEntry(
    val time: String,
    val level: String,
    val tag: String,
    val logContent: String
)
