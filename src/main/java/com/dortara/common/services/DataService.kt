/*
 * Supplies a cache directory, ORMLite connection sources for hot, cold and log data, device ID,
 * environment data and a suspending database upgrade.
 */
package com.dortara.common.services

import com.j256.ormlite.support.ConnectionSource
import java.io.File

interface DataService {
    val cacheDirectory: File

    val hotDataConnectionSource: ConnectionSource

    val coldDataConnectionSource: ConnectionSource

    val logDataConnectionSource: ConnectionSource

    val deviceId: String

    suspend fun upgradeDatabase(progress: Int)

    val envData: EnvData

}
