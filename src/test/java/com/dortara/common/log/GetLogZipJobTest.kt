/*
 * Runs the server's log-pull request end to end in the Robolectric app host. The test asks for
 * today's log twice, first with the running-log switch in Settings off and then with it on, and
 * waits each time for the reply that carries the request's id. Once the switch is on, the test
 * opens the single upload with the same password and unpacks the per-day zip inside it. It then
 * looks for the line that was logged at the start.
 */
package com.dortara.common.log

import cn.dortara.android.AppHost
import cn.dortara.android.activities.openSettings
import com.dortara.common.lerror
import java.io.File
import java.nio.file.Files
import java.time.LocalDate
import java.time.ZoneId
import net.lingala.zip4j.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * get_log_zip from the server: refused (4001) while log upload is off in Settings; once on, the
 * asked day's log is zipped with the given password and put to the pre-signed URL.
 */
@RunWith(RobolectricTestRunner::class)
class GetLogZipJobTest {
    companion object {
        /**
         * prepare runs once before the class's tests, so AppHost.server and AppHost.app exist when
         * the test starts.
         */
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun getLogZipUploadsTheAskedDaysZippedWithThePasswordOnlyWhenAllowed() {
        val fragment = openSettings()
        // This line is logged before either pull, so it belongs to today's file when the upload is
        // built.
        lerror("GetLogZipJobTest", "a line of today")
        val server = AppHost.server
        val zone = ZoneId.of("GMT+8")
        val today = LocalDate.now(zone)
        // The window starts at today's midnight in GMT+8 and lasts 24 × 3,600,000 = 86,400,000 ms,
        // so it covers the line above and matches the GMT+8 date in the expected file name.
        val start = today.atStartOfDay(zone).toInstant().toEpochMilli()
        fun pullLogs(): String = server.operator.pullLogs(start, start + 24 * 3600_000L, "zip-Pass7").let { id ->
            var reply: String? = null
            // The reply stays null until an answer with this request's id arrives, and until keeps
            // polling while it is null.
            AppHost.until { reply = server.replies.firstOrNull { it.id == id }?.code; reply != null }
            reply!!
        }
        assertEquals("4001", pullLogs())

        // The switch must be turned on between the two pulls, because the same request is expected
        // to be refused first and accepted second.
        fragment.fragmentSetBinding.allowSubmitRunningLog.performClick()
        assertEquals("0000", pullLogs())
        AppHost.until(30_000) { server.uploads.isNotEmpty() }
        // The size check after the wait shows that one accepted pull yields exactly one upload.
        assertEquals(1, server.uploads.size)
        val upload = ZipFile(server.uploads.single(), "zip-Pass7".toCharArray())
        assertTrue(upload.isEncrypted)
        val out = Files.createTempDirectory("logs").toFile()
        upload.extractAll(out.path)
        val day = File(out, "${AppHost.app.getWalletApplication.deviceId}_logs_$today.zip")
        // The inner zip is named by device id and date and is opened with no password.
        ZipFile(day).extractAll(out.path)
        assertTrue(File(out, day.nameWithoutExtension + ".txt").readText().contains("a line of today"))
    }
}
