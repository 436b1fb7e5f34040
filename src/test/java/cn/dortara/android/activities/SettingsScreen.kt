package cn.dortara.android.activities

import cn.dortara.android.AppHost
import cn.dortara.android.R
import org.robolectric.Shadows.shadowOf

/** The settings jobs' start: Settings opened from the unlocked home screen's menu; its fragment. */
fun openSettings(home: HomeActivity = Screens.openHome()): SettingsActivity.SettingsFragment {
    shadowOf(home).clickMenuItem(R.id.settings)
    val settings = AppHost.showing() as SettingsActivity
    return settings.supportFragmentManager.findFragmentById(R.id.settings) as SettingsActivity.SettingsFragment
}
