package cn.dortara.android.activities

import android.view.View
import androidx.appcompat.app.AlertDialog
import cn.dortara.android.AppHost
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.dortara.android_base.R as BaseR

/** Settings: the chosen language; the app restarts home in it. */
@RunWith(RobolectricTestRunner::class)
class LanguageJobTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun choosingALanguageRestartsHomeInIt() {
        val oldHome = Screens.openHome()
        val fragment = openSettings(oldHome)
        val settings = fragment.requireActivity()
        (fragment.requireView().findViewById<View>(BaseR.id.languageView)!!.parent as View).performClick()
        (AppHost.showingDialog() as AlertDialog).listView.performItemClick(null, 2, 2L)
        val home = AppHost.showing()
        assertTrue(home is HomeActivity)
        assertNotSame(oldHome, home)
        assertTrue(settings.isDestroyed)
        assertEquals(Locale.SIMPLIFIED_CHINESE, home.resources.configuration.locales[0])
    }
}
