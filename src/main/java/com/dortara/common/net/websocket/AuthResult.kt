package com.dortara.common.net.websocket

/**
 * Pairs a success flag with a device configuration that may be null.
 */
data class AuthResult(
    val success: Boolean,
    val deviceConfig: DeviceConfig?
)
