/*
 * Interface a logging component queries for request headers, a log cache directory, device
 * details, a displayed log level and whether uploads are allowed.
 */
package com.dortara.common.services

import android.content.pm.PackageManager
import com.dortara.common.log.DeviceInfo
import java.io.File
import java.util.HashMap

interface LogService {
    @Throws(PackageManager.NameNotFoundException::class)
    fun customHeader(): HashMap<String, String>
    fun logCacheDir(): File
    fun getDeviceInfo(): DeviceInfo
    fun showLogLevel(): Int
    fun allowUploadRuntimeLog(): Boolean
}
