package com.dortara.common.log

import cn.dortara.android.AppHost
import cn.dortara.android.activities.Screens
import com.dortara.common.lerror
import com.dortara.common.linfo
import com.dortara.common.lwarn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Logs: warn and error lines go to the server with pushLog, once; info lines stay on the device;
 * the level the server sets decides which lines go.
 */
@RunWith(RobolectricTestRunner::class)
class PushLogJobTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun warnAndErrorLinesArePushedOnceAtTheServersLevel() {
        Screens.openHome()
        val pushed = AppHost.server.state.recorded
        fun pushLogs() = pushed.filter { it.kind == "pushLog" }
        linfo("PushLogJobTest", "an info line")
        lwarn("PushLogJobTest", "a warn line")
        lerror("PushLogJobTest", "an error line")
        // the upload loop's round (every five minutes)
        runBlocking { WLog.instance.checkAndUploadLog() }
        val body = pushLogs().joinToString { it.body }
        assertTrue(body.contains("a warn line"))
        assertTrue(body.contains("an error line"))
        assertFalse(body.contains("an info line"))

        val rounds = pushLogs().size
        runBlocking { WLog.instance.checkAndUploadLog() }
        assertEquals(rounds, pushLogs().size)

        // the level the server sets decides which lines the five-minute round (WLog's upload loop) pushes
        val server = AppHost.server
        fun pushed() = pushLogs().joinToString { it.body }
        fun round() = runBlocking { uploadLoop(WLog.instance) }
        assertEquals("0000", server.awaitReply(server.operator.logLevel("error"))!!.code)
        lwarn("PushLogJobTest", "a later warn line")
        lerror("PushLogJobTest", "a later error line")
        round()
        assertTrue(pushed().contains("a later error line"))
        assertFalse(pushed().contains("a later warn line"))
        assertEquals("0000", server.awaitReply(server.operator.logLevel("debug"))!!.code)
        round()
        assertTrue(pushed().contains("a later warn line"))
    }
}
