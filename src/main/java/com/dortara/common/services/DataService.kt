package com.dortara.common.services

import com.j256.ormlite.support.ConnectionSource
import java.io.File

/**
 * Gives services storage, device identity and environment settings, with separate hot, cold and
 * log accessors.
 */
interface DataService {
    fun getCacheDirectory():File

    fun getHotDataConnectionSource(): ConnectionSource

    fun getColdDataConnectionSource(): ConnectionSource

    fun getLogDataConnectionSource(): ConnectionSource

    fun getDeviceId(): String

    suspend fun upgradeDatabase(progress: Int)

    fun getEnvData(): EnvData

}
