/*
 * Opens the running-log screen from Settings and finds the row for today's log file, whose name
 * uses the GMT+8 date. press taps that row with a raw down and up touch to open its dialog, clicks
 * one dialog button and returns the activity intent that the click started. Open copies the file
 * into the app's Download files directory and views it as text/plain through the FileProvider URI.
 * Share wraps an ACTION_SEND intent whose stream is the same URI.
 */
package com.dortara.wallet.collect.lib.pages

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import cn.dortara.android.AppHost
import cn.dortara.android.activities.Screens
import cn.dortara.android.activities.openSettings
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.dortara.android_base.R as BaseR

/** Logs: the running-log screen lists the files WLog writes, and opens or shares one. */
@RunWith(RobolectricTestRunner::class)
class LogActivityJobTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun runningLogScreenListsTheLogFilesAndOpensOrSharesOne() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true) // a finger works the screen
        openSettings().fragmentSetBinding.runningLog.performClick()
        val screen = AppHost.showing() as LogActivity
        val today = LocalDate.now(ZoneId.of("GMT+8"))
        // The file name starts with the device id, but the row shows only "logs_<date>.txt", so
        // the row is matched on that shorter text.
        val log = File(AppHost.app.getWalletApplication.logService.logCacheDir(), "${AppHost.app.getWalletApplication.deviceId}_logs_$today.txt")
        val row = Screens.rows(screen.findViewById<RecyclerView>(BaseR.id.listView)!!)
            .single { it.findViewById<TextView>(BaseR.id.timeView)!!.text.toString() == "logs_$today.txt" }
        val started = shadowOf(AppHost.app)
        fun press(button: Int): Intent {
            // one tap on the row opens its dialog
            val now = SystemClock.uptimeMillis()
            // Down and up come 50 ms apart at (10, 10) inside the row, well short of a long press,
            // so the row takes them as one tap.
            row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
            AppHost.idle()
            AppHost.showingDialog()!!.findViewById<android.view.View>(button)!!.performClick()
            // nextStartedActivity removes the intent it returns, so each press reads only the
            // intent its own click started.
            return started.nextStartedActivity
        }
        val copy = File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), log.name)

        val open = press(BaseR.id.openBtn)
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("text/plain", open.type)
        assertEquals(Uri.parse("content://cn.dortara.android.FileProvider/external_files/Download/${log.name}"), open.data)
        // The copy in Download must hold exactly the log's text.
        assertEquals(log.readText(), copy.readText())

        // The intent started by send carries the ACTION_SEND intent as its EXTRA_INTENT extra.
        val share = press(BaseR.id.sendBtn).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared stream is the same content URI that open used to view the file.
        assertEquals(open.data, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
