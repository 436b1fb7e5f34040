/*
 * Registers the device data with unlock off, launches the app and passes the proceed-anyway
 * prompt. After two seconds of idle time it expects the password check screen.
 */
package com.dortara.wallet.collect.lib.pages

import cn.dortara.android.AppHost
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start on a registered device's data (the fresh case is cn.dortara.android.AppStart). */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun registeredDataGoesToThePasswordCheck() {
        AppHost.register(unlock = false)
        AppHost.launch()
        AppHost.pressProceedAnyway()
        AppHost.idle(2000)
        assertTrue(AppHost.showing() is PasswordCheckActivity)
    }
}
