package com.dortara.wallet.collect.lib.pages

import android.app.Activity
import android.os.PowerManager
import android.view.View
import android.widget.EditText
import androidx.test.platform.app.InstrumentationRegistry
import cn.dortara.android.AppHost
import cn.dortara.android.activities.HomeActivity
import com.dortara.android_base.R
import com.dortara.approval.core.StandInApp
import com.dortara.common.utils.CoroutineUtils
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The automatic lock (LockUtils): the app sent to the background, and the app left idle for 30 s,
 * each bring the password check back over the home screen.
 */
@RunWith(RobolectricTestRunner::class)
class AutoLockTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    private val system = InstrumentationRegistry.getInstrumentation()

    private fun unlock(check: Activity) {
        check.findViewById<EditText>(R.id.pwdEditView)!!.setText(StandInApp.PASSWORD)
        Finger.press(check.findViewById<View>(R.id.confirm_button)!!)
        AppHost.until(stepMs = 10) { check.isFinishing }
    }

    private fun passwordCheckAsked() =
        shadowOf(AppHost.app).peekNextStartedActivity()?.component?.className == PasswordCheckActivity::class.java.name

    /** The person comes back to [home]: the system restarts and resumes it. */
    private fun back(home: Activity) {
        system.callActivityOnRestart(home)
        system.callActivityOnStart(home)
        system.callActivityOnResume(home)
        AppHost.idle()
    }

    /** Home goes to the background for 10 s and comes back while the UI pool is busy. */
    private fun trip(home: Activity, unlockFirst: Boolean) {
        val busy = CountDownLatch(1)
        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch { busy.await() }
        system.callActivityOnPause(home)
        system.callActivityOnStop(home)
        AppHost.idle(10_000)
        back(home)
        assertTrue(passwordCheckAsked())
        // the events are taken while home is back under the check that it asked for, or after the unlock
        if (!unlockFirst) free(busy)
        unlock(AppHost.showing())
        assertTrue(AppHost.showing() === home)
        free(busy)
        assertTrue(AppHost.showing() === home)
    }

    private fun free(busy: CountDownLatch) {
        busy.countDown()
        repeat(3) { runBlocking(CoroutineUtils.DISPATCHER_UI_COMPONENT) {} }
    }

    @Test
    fun backgroundAndIdleBringThePasswordCheckBack() {
        AppHost.register(unlock = false)
        shadowOf(AppHost.app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(AppHost.app.packageName, true)
        AppHost.launch()
        AppHost.pressProceedAnyway()
        AppHost.idle(2000)
        unlock(AppHost.showing())
        val home = AppHost.showing() as HomeActivity

        // to the background (the home button) a while later: back after 10 s, the password check
        // shows, and one right password brings home back, though the trip sent two lock events
        // (BaseActivity.onStop and BaseApp's 10 s check) that home's work on the UI pool delays:
        // taken while the check is up, or sent after the unlock
        AppHost.idle(5000)
        trip(home, unlockFirst = false)
        AppHost.idle(5000)
        trip(home, unlockFirst = true)

        // left idle on home: the password check comes back on its own after 30 s
        back(home)
        val start = System.currentTimeMillis()
        AppHost.until(45_000) { passwordCheckAsked() }
        assertTrue(System.currentTimeMillis() - start > 25_000)
        assertTrue(AppHost.showing() is PasswordCheckActivity)
    }
}
