package com.dortara.wallet.collect.lib.pages

import android.content.Context
import android.os.PowerManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.dortara.android.AppHost
import cn.dortara.android.activities.HomeActivity
import com.dortara.android_base.R
import com.dortara.approval.core.StandInApp
import com.dortara.wallet.collect.lib.common.SP_FILE_NAME
import com.dortara.wallet.collect.lib.common.SP_KEY_COUNT_LAST
import com.dortara.wallet.collect.lib.common.SP_KEY_SEC
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Unlock after a restart, on the password screen: wrong passwords show their error and count, the
 * fifth locks the screen for a wait that doubles with each further one, and the right password
 * opens home and starts the server session.
 */
@RunWith(RobolectricTestRunner::class)
class PasswordCheckTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun afterARestartWrongPasswordsLockOutAndTheRightOneOpensHome() {
        AppHost.register(unlock = false)
        shadowOf(AppHost.app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(AppHost.app.packageName, true)
        AppHost.launch()
        AppHost.pressProceedAnyway()
        AppHost.idle(2000)
        val check = AppHost.showing() as PasswordCheckActivity
        val pwd = check.findViewById<EditText>(R.id.pwdEditView)!!
        val ok = check.findViewById<View>(R.id.confirm_button)!!
        val prefs = check.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
        fun enter(password: String) {
            val toasts = ShadowToast.shownToastCount()
            pwd.setText(password)
            Finger.press(ok)
            // The toast count is taken before the press, so the wait ends on this entry's toast
            // (or a started activity), not on an earlier one.
            AppHost.until(stepMs = 10) { ShadowToast.shownToastCount() > toasts || shadowOf(AppHost.app).peekNextStartedActivity() != null }
        }
        // Accepts the message for seconds or seconds − 1, e.g. 60 or 59, since a tick may pass
        // before the check.
        fun locked(seconds: Long) = pwd.text.toString() in (seconds - 1..seconds).map { check.getString(R.string.lock_time_left, it) }
        /** The lock is measured on the wall clock: the last failure is put [seconds] back, then a tick. */
        fun wait(seconds: Long) {
            // commit() writes at once, so the shifted time is in place before the idle tick reads
            // it.
            prefs.edit().putLong(SP_KEY_COUNT_LAST, prefs.getLong(SP_KEY_COUNT_LAST, 0) - seconds * 1000).commit()
            AppHost.idle(1000)
        }

        for (i in 1..5) {
            enter("Wrong-Pass$i")
            assertEquals(check.getString(R.string.pwd_error), ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_toast_message)!!.text)
            assertEquals(i, prefs.getInt(SP_KEY_SEC, 0))
            // The field stays enabled for failures one to four and turns off on the fifth.
            assertEquals(i < 5, pwd.isEnabled)
        }
        assertEquals(check.getString(R.string.wrong_pwd_time, 5), check.findViewById<TextView>(R.id.tipsView)!!.text.toString())
        assertTrue(pwd.text.toString(), locked(60))
        assertFalse(ok.isEnabled)
        wait(59)
        assertTrue(locked(1))
        wait(1)
        assertTrue(pwd.isEnabled && ok.isEnabled && pwd.text.isEmpty())
        enter("Wrong-Pass6")
        // Once the first lock has ended, one more failure gives 120 s, twice the first lock.
        assertTrue(pwd.text.toString(), locked(120))
        wait(120)

        enter(StandInApp.PASSWORD)
        assertTrue(AppHost.showing() is HomeActivity)
        // The default of -1 makes a missing key fail, so the count must really be written back as
        // 0.
        assertEquals(0, prefs.getInt(SP_KEY_SEC, -1))
        Finger.runBackService()
        AppHost.until(60_000) { AppHost.app.getWalletApplication.authResult != null }
        assertTrue(AppHost.server.awaitAuthenticated(StandInApp.deviceUuid, 1000) != null)
    }
}
