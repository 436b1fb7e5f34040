/*
 * Checks the settings overlay switch against the draw-over-other-apps permission, in three steps
 * that share one switch and the default shared preferences. Without the permission, a click opens
 * a dialog; cancelling it leaves the switch off and writes no "show_window_overlay" key. Choosing
 * the set-permission button starts the system overlay settings screen. Once the shadow grants the
 * permission and a result comes back, the switch is on and the preference is true. A final click
 * turns the switch off and stores false.
 */
package cn.dortara.android.activities

import android.app.Activity
import android.preference.PreferenceManager
import android.provider.Settings
import cn.dortara.android.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import com.dortara.android_base.R as BaseR

/** Settings: the overlay switch asks for the overlay permission and keeps the preference. */
@RunWith(RobolectricTestRunner::class)
class OverlaySwitchJobTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun overlaySwitchFollowsThePermissionAndKeepsThePreference() {
        val fragment = openSettings()
        val switch = fragment.fragmentSetBinding.showWindowOverlayChange
        val settings = fragment.requireActivity()
        val prefs = PreferenceManager.getDefaultSharedPreferences(settings)
        assertFalse(switch.isChecked)
        // without the permission: asked for; cancelled, the switch goes back off
        switch.performClick()
        AppHost.pressDialogButton(settings.getString(BaseR.string.cancel))
        assertFalse(switch.isChecked)
        // This uses contains rather than getBoolean because cancelling must write nothing, not
        // even false.
        assertFalse(prefs.contains("show_window_overlay"))
        // granted in the system's screen: on, and kept
        switch.performClick()
        AppHost.pressDialogButton(settings.getString(BaseR.string.set_permission))
        // Takes the intent that the permission button started, so the same intent can be handed
        // back as the result.
        val asked = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.action)
        ShadowSettings.setCanDrawOverlays(true)
        // The result code is RESULT_CANCELED, so the switch turning on shows it follows
        // canDrawOverlays and not the result code.
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        // Idles 600 ms of looper time so that delayed work after the result can update the switch.
        AppHost.idle(600)
        assertTrue(switch.isChecked)
        assertTrue(prefs.getBoolean("show_window_overlay", false))
        // off
        switch.performClick()
        AppHost.idle()
        // The default is true, so this passes only if false was really written.
        assertFalse(prefs.getBoolean("show_window_overlay", true))
    }
}
