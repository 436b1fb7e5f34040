/*
 * Grants overlay permission, opens home and presses Home, then finds the overlay among the window
 * manager's views by its online-status row. It waits for the status to read online and for a CPU
 * value to appear, then checks that each row is laid out uncut within the window. A tap on the
 * overlay brings back a new HomeActivity, and the overlay is then gone. With the overlay switch
 * turned off in settings, pressing Home adds no overlay.
 */
package com.dortara.wallet.collect.lib.widgets

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import cn.dortara.android.AppHost
import cn.dortara.android.activities.HomeActivity
import cn.dortara.android.activities.Screens
import cn.dortara.android.activities.openSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import com.dortara.android_base.R as BaseR

/**
 * Background: with every screen stopped, the overlay shows the session status, CPU and memory and
 * opens home when tapped; with the overlay switch off it stays away.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DeskWindowJobTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun overlayShowsStatusWhileTheAppIsInTheBackgroundAndTapOpensHome() {
        ShadowSettings.setCanDrawOverlays(true)
        val home = Screens.openHome()
        val app = AppHost.app
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        // Other windows may be attached too; only a view holding an onlineStatus row counts as the
        // overlay.
        fun overlays() = windows.views.filter { it.findViewById<View>(BaseR.id.onlineStatus) != null }
        AppHost.pressHome()
        // single() fails on two overlays as well as on none.
        val overlay = overlays().single()
        fun text(id: Int) = overlay.findViewById<TextView>(id)!!.text.toString()
        AppHost.until { text(BaseR.id.onlineStatus) == app.getString(BaseR.string.online) && text(BaseR.id.cpuView).isNotEmpty() }
        assertTrue(text(BaseR.id.cpuView).startsWith(app.getString(BaseR.string.label_cpu)))
        assertTrue(text(BaseR.id.ramView).startsWith(app.getString(BaseR.string.label_ram)))
        // the four rows show whole in the window's 200 x 110 dp
        assertEquals(List(4) { true }, listOf(BaseR.id.appNameView, BaseR.id.onlineStatus, BaseR.id.cpuView, BaseR.id.ramView).map {
            val row = overlay.findViewById<TextView>(it)!!
            // A row is whole when its height equals its text layout plus padding, so no line is
            // cut, and it ends inside the overlay's height.
            row.height == row.layout.height + row.paddingTop + row.paddingBottom && row.bottom <= overlay.height
        })

        val now = SystemClock.uptimeMillis()
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // A down and an up 50 ms apart at (10, 10) make one tap.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        val back = AppHost.showing()
        assertTrue(back is HomeActivity)
        // The home shown is a new instance, not the one opened at the start.
        assertNotSame(home, back)
        assertTrue(overlays().isEmpty())

        // the switch off: no overlay
        openSettings(back as HomeActivity).fragmentSetBinding.showWindowOverlayChange.performClick()
        AppHost.pressHome()
        assertEquals(emptyList<View>(), overlays())
    }
}
