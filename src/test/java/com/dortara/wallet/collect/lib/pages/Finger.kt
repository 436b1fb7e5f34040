package com.dortara.wallet.collect.lib.pages

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import cn.dortara.android.AppHost
import com.dortara.wallet.collect.lib.services.BackService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What the person and the system do around the screens in these tests, on top of AppHost. */
object Finger {
    /** A tap on [v]: down and up at its middle, through its window, so the activity sees the touch. */
    fun press(v: View) {
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + v.width / 2f, at[1] + v.height / 2f, 0))
        AppHost.idle()
    }

    /** The system starts the background service the app asked for (once, however often asked). */
    fun runBackService() {
        val started = generateSequence { shadowOf(AppHost.app).nextStartedService }.toList()
        Robolectric.buildService(BackService::class.java, started.first { it.component?.className == BackService::class.java.name })
            .create().startCommand(0, 1)
    }
}
