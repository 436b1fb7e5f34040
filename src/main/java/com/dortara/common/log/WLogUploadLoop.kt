package com.dortara.common.log

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.uploadLoop(log: WLog) {
    // Without device info, neither the level check nor the upload runs.
    if (log.getDeviceInfo() != null) {

        // fall back to level 3 when the device has no configured log level
        val level  = log.getDeviceInfo()?.logLevel ?: 3

        log.checkAndUploadLog(level)
        log.uploadLog()
    }
}
