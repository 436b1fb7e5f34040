/*
 * Carries one Long timestamp as its only field.
 */
package com.dortara.common.net.websocket

data class HeartbeatMessage(val timestamp: Long)
