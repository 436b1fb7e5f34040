/*
 * Switches the app's language from settings and checks the restart. Choosing entry 2 of the
 * language dialog destroys the settings activity. It brings up a new HomeActivity in Simplified
 * Chinese, whose texts and settings read in Chinese. Entry 1 then brings English back the same
 * way. The helper opens the dialog by clicking the parent of languageView, picks the item and lets
 * AppHost start what the choice launched. A PNG of the Chinese settings is written under
 * target/screens.
 */
package cn.dortara.android.activities

import android.view.View
import androidx.appcompat.app.AlertDialog
import cn.dortara.android.AppHost
import java.io.File
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.dortara.android_base.R as BaseR

/** Settings: the chosen language; the app restarts home in it, its screens in its texts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LanguageJobTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    /** Chooses the language at [index] in the open settings; returns the home it restarts. */
    private fun choose(settings: SettingsActivity.SettingsFragment, index: Int): HomeActivity {
        (settings.requireView().findViewById<View>(BaseR.id.languageView)!!.parent as View).performClick()
        (AppHost.showingDialog() as AlertDialog).listView.performItemClick(null, index, index.toLong())
        // AppHost.showing starts the activities the choice launched and destroys finished ones.
        // This is what lets the old settings activity count as destroyed below.
        return AppHost.showing() as HomeActivity
    }

    @Test
    fun choosingALanguageRestartsHomeInIt() {
        val oldHome = Screens.openHome()
        val fragment = openSettings(oldHome)
        val settings = fragment.requireActivity()
        val home = choose(fragment, 2)
        // The language change must bring up a new home, not resume the old one.
        assertNotSame(oldHome, home)
        assertTrue(settings.isDestroyed)
        assertEquals(Locale.SIMPLIFIED_CHINESE, home.resources.configuration.locales[0])
        // The texts list is the failure message, so a failing run shows what the screen read.
        assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).any { it.startsWith("设备 ID：") })
        val chinese = openSettings(home)
        val texts = AppHost.texts(chinese.requireActivity())
        assertTrue(texts.toString(), texts.containsAll(listOf("修改密码", "语言", "简体中文")))
        // screenshot creates the missing parent folders of this relative path.
        AppHost.screenshot(chinese.requireActivity(), File("target/screens/settings-zh-CN.png"))

        // Entry 1 is English, as the texts asserted next show.
        val english = choose(chinese, 1)
        assertTrue(AppHost.texts(english).toString(), AppHost.texts(english).any { it.startsWith("Device ID: ") })
        assertTrue(AppHost.texts(openSettings(english).requireActivity()).containsAll(listOf("Change password", "Language", "English")))
    }
}
