package cn.dortara.android

import com.dortara.wallet.collect.lib.pages.WalletIntialActivity
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README, "Start the app": mvn -q test -Dtest=AppStartTest): the app starts as the launcher starts it, on fresh data;
 * prints the showing activity with its visible texts and writes a PNG of the screen to
 * target/screen.png (system property screen.file names another file).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun freshInstallOpensTheSetupScreen() {
        AppHost.launch()
        AppHost.pressProceedAnyway()
        AppHost.idle(2000)
        val showing = AppHost.showing()
        val png = AppHost.screenshot(showing, File(System.getProperty("screen.file", "../screen.png")).canonicalFile)
        println("Showing: ${showing.javaClass.name}")
        AppHost.texts(showing).forEach { println("  $it") }
        println("Screen: $png")
        assertTrue(showing is WalletIntialActivity)
    }
}
