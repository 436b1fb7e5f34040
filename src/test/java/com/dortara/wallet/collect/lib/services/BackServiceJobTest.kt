/*
 * Unlocks a registered install through the password screen, then runs BackService by hand, since
 * Robolectric only records a startService call. The recorded start must name BackService. Built
 * from that intent, the service is live, holds a foreground notification, and brings the wallet to
 * working with the websocket connected. After it is destroyed, 15 minutes of idle time must
 * produce a fresh start of BackService whose intent carries the password under K_P.
 */
package com.dortara.wallet.collect.lib.services

import android.os.PowerManager
import android.view.View
import android.widget.EditText
import cn.dortara.android.AppHost
import cn.dortara.android.activities.HomeActivity
import com.dortara.approval.core.StandInApp
import com.dortara.common.net.websocket.OkhttpWebSocketClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.dortara.android_base.R as BaseR

/**
 * Background: unlocking starts BackService (directly and through KeepAliveWorker); it runs in the
 * foreground and starts the wallet's work; once it is gone the worker starts it again.
 */
@RunWith(RobolectricTestRunner::class)
class BackServiceJobTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun backServiceRunsInTheForegroundStartsTheWorkAndTheWorkerRestartsIt() {
        AppHost.register(unlock = false)
        val app = AppHost.app
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        AppHost.launch()
        AppHost.pressProceedAnyway()
        AppHost.idle(2000)
        val check = AppHost.showing()
        check.findViewById<EditText>(BaseR.id.pwdEditView)!!.setText(StandInApp.PASSWORD)
        check.findViewById<View>(BaseR.id.confirm_button)!!.performClick()
        AppHost.until { AppHost.showing() is HomeActivity }
        val wallet = app.getWalletApplication
        // Reaching home alone does not set the wallet working; that waits for the service built
        // below.
        assertFalse(wallet.isWorking)

        val started = shadowOf(app)
        val start = started.nextStartedService
        assertEquals(BackService::class.java.name, start.component!!.className)
        // Drains the remaining recorded starts, so the start read after the idle time can only be
        // a new one.
        while (started.nextStartedService != null) Unit
        val service = Robolectric.buildService(BackService::class.java, start).create().startCommand(0, 1)
        assertTrue(BackService.serviceIsLive)
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        AppHost.until(30_000) { wallet.isWorking && OkhttpWebSocketClient.get().isConnected() }

        service.destroy()
        assertFalse(BackService.serviceIsLive)
        AppHost.idle(15 * 60_000L)
        val again = started.nextStartedService
        assertEquals(BackService::class.java.name, again.component!!.className)
        assertEquals(StandInApp.PASSWORD, again.getStringExtra(BackService.K_P))
    }
}
