/*
 * Starts the app host and checks that the core's WalletApplication uses an OnCreateDataService
 * that belongs to this app. It checks that the service has the app's device id and that Api's base
 * URL points at the test server. After the splash runs, the test opens three database files
 * read-only. It checks the stored update flag in data_hot.db and the tables in data.db and log.db.
 */
package com.dortara.wallet.collect.lib

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import cn.dortara.android.AppHost
import com.dortara.approval.core.WalletApplication
import com.dortara.common.net.Api
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start hands WalletApplication.init its OnCreateDataService over the app's database files. */
@RunWith(RobolectricTestRunner::class)
class OnCreateDataServiceTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun theCoreWorksOnTheAppsDatabaseFiles() {
        val app = AppHost.app
        // The cast fails the test if the core holds a different kind of data service.
        val data = WalletApplication.INSTANCE.dataService as OnCreateDataService
        assertEquals(AppHost.server.httpBaseUrl, Api.HTTP_BASE_URL)
        assertEquals(app.deviceId, data.deviceId)
        AppHost.launch() // the splash stores its "update" flag through the core
        // Each query opens the file read-only, returns the first column of the first row as text
        // and closes the database through use.
        fun query(file: String, sql: String, vararg args: String): String =
            SQLiteDatabase.openDatabase(app.getDatabasePath(file).path, null, SQLiteDatabase.OPEN_READONLY)
                .use { DatabaseUtils.stringForQuery(it, sql, arrayOf(*args)) }
        assertEquals("true", query("data_hot.db", "SELECT data_value FROM t_key_value WHERE `group` = ? AND data_key = ?", "update", "199"))
        val table = "SELECT count(*) FROM sqlite_master WHERE name = ?"
        // Counting rows of sqlite_master for a name gives "1" when that table exists in the file.
        assertEquals("1", query("data.db", table, "t_local_config"))
        assertEquals("1", query("log.db", table, "t_runtime_log"))
    }
}
