package cn.dortara.android.activities

import cn.dortara.android.AppHost
import cn.dortara.android.R
import com.dortara.common.utils.bip44.GoCoinHelper
import org.junit.Assert.assertEquals
import android.widget.TextView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EmptyAndUnknownTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun nothingStarredShowsTheEmptyViewAndAnUnknownScanIsNotFound() {
        // The config is changed before the home opens, so the list is built from currencies with
        // no star.
        AppHost.server.state.config.getAsJsonArray("currencies").forEach { it.asJsonObject.addProperty("isStar", 0) }
        val home = Screens.openHome()
        val rows = Screens.rows(Screens.list(home))
        // Flattens every TextView of every row. A single expected text means the list shows the
        // empty label and nothing else.
        assertEquals(listOf(home.getString(R.string.label_no_data)), rows.flatMap { Screens.views(it, TextView::class.java) }.map { it.text.toString() })

        // an address of another wallet
        Screens.scan(home, GoCoinHelper.createAddress("ETH", 1, 9, 9)[0].address)
        // Polls in 10 ms steps until some toast has appeared, then checks which one it was.
        AppHost.until(stepMs = 10) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(home.getString(R.string.address_not_found), ShadowToast.getTextOfLatestToast())
        // An unknown address leads to the toast alone, not to the address dialog.
        assertEquals(null, AppHost.showingDialog())
    }
}
