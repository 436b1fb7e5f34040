/*
 * Gives the app a data service whose hot, cold and log stores are pooled ORMLite JDBC sources, one
 * SQLite file per store under the same folder, plus a log service handed to the app beside it. The
 * websocket address in the environment data comes from the HTTP base URL, so both reach the same
 * server.
 */
package com.dortara.approval.core

import com.dortara.common.log.DeviceInfo
import com.dortara.common.services.DataService
import com.dortara.common.services.EnvData
import com.dortara.common.services.LogService
import com.j256.ormlite.jdbc.JdbcPooledConnectionSource
import com.j256.ormlite.support.ConnectionSource
import java.io.File

/**
 * Test fixture: the DataService the app gets at start-up, with ORMLite JDBC connections to SQLite
 * files in [dir] instead of the Android database helpers.
 */
class JdbcDataService(private val dir: File, serverUrl: String) : DataService {
    /**
     * Maps a store name to a file in dir. For example, "hot" opens "jdbc:sqlite:" followed by the
     * path dir/hot.db.
     */
    private fun db(name: String) = JdbcPooledConnectionSource("jdbc:sqlite:" + File(dir, "$name.db"))
    override val cacheDirectory = dir
    override val hotDataConnectionSource: ConnectionSource = db("hot")
    override val coldDataConnectionSource: ConnectionSource = db("cold")
    override val logDataConnectionSource: ConnectionSource = db("log")
    override val deviceId = "test-device"
    /**
     * Runs no migration, so the progress value is ignored.
     */
    override suspend fun upgradeDatabase(progress: Int) {}
    override val envData = EnvData(serverUrl, serverUrl.replace("http", "ws") + "ws/", "test", "cn.dortara", 1, "1.0", 1)

    val logService = object : LogService {
        override fun customHeader() = HashMap<String, String>()
        // Creates the logs folder on each call, so the returned folder exists even when dir was
        // emptied.
        override fun logCacheDir() = File(dir, "logs").apply { mkdirs() }
        override fun getDeviceInfo() = DeviceInfo()
        override fun showLogLevel() = 0
        override fun allowUploadRuntimeLog() = false
    }
}
