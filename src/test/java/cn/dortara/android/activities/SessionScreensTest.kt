package cn.dortara.android.activities

import android.app.Activity
import android.os.PowerManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.dortara.android.AppHost
import com.dortara.android_base.R
import com.dortara.approval.core.StandInApp
import com.dortara.common.net.websocket.OkhttpWebSocketClient
import com.dortara.wallet.collect.lib.common.LockUtils
import com.dortara.wallet.collect.lib.common.formatTime
import com.dortara.wallet.collect.lib.pages.PasswordCheckActivity
import kotlinx.coroutines.Job
import okhttp3.WebSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The session as the screens show it: the home header (alias, device id, expiry, online) after
 * auth_result, and the socket status of the password and home screens through connect, a closed
 * socket (the 60-second silence rule) and a dropped one (the reconnect countdown).
 */
@RunWith(RobolectricTestRunner::class)
class SessionScreensTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    private val server get() = AppHost.server
    private val ws = OkhttpWebSocketClient.INSTANCE

    private fun status(a: Activity) = a.findViewById<TextView>(R.id.statusView)!!.text.toString()

    /** Waits (main looper clock in step with real time) until [a]'s status reads [text]. */
    private fun awaitStatus(a: Activity, timeoutMs: Long = 20_000, text: (String) -> Boolean) =
        AppHost.until(timeoutMs, 10) { text(status(a)) }

    private fun countdown(s: String) = (0..19).any { s == AppHost.app.getString(R.string.reconnect_in_x_seconds, it) }

    private fun unlock(check: PasswordCheckActivity) {
        check.findViewById<EditText>(R.id.pwdEditView)!!.setText(StandInApp.PASSWORD)
        check.findViewById<View>(R.id.confirm_button)!!.performClick()
    }

    private fun field(name: String) = OkhttpWebSocketClient::class.java.getDeclaredField(name).apply { isAccessible = true }

    @Test
    fun headerAndSocketStatusFollowTheSession() {
        val online = AppHost.app.getString(R.string.online)
        AppHost.register()
        shadowOf(AppHost.app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(AppHost.app.packageName, true)
        AppHost.launch()
        AppHost.pressProceedAnyway()
        AppHost.idle(2000)

        // password screen: a message from the server shows the socket online
        val check = AppHost.showing() as PasswordCheckActivity
        server.send("ping", """{"timestamp":${System.currentTimeMillis()}}""", StandInApp.deviceUuid)
        awaitStatus(check) { it == online }
        unlock(check)
        AppHost.until { AppHost.showing() is HomeActivity }
        val home = AppHost.showing() as HomeActivity

        // home header from auth_result: alias, device id, expiry; and online
        val device = server.state.device(StandInApp.deviceUuid)!!
        AppHost.until { home.findViewById<TextView>(R.id.titleView)!!.text.toString() == device.alias }
        assertEquals(home.getString(R.string.device_id, StandInApp.deviceUuid), home.findViewById<TextView>(R.id.deviceIdView)!!.text.toString())
        assertEquals(home.getString(R.string.expire_date, device.expireTime.formatTime("yyyy-MM-dd")),
            home.findViewById<TextView>(R.id.expireTimeView)!!.text.toString())
        assertEquals(online, status(home))

        // a silent minute: the client closes the socket (disconnected), reports it offline 5 s
        // on and connects again (online once the server speaks)
        val first = server.session(StandInApp.deviceUuid)!!
        field("lastHeartBeatTime").set(ws, System.currentTimeMillis() - 61_000)
        (field("heartbeatJob").get(ws) as Job).cancel()
        ws.protectHeartbeat()
        awaitStatus(home) { it == home.getString(R.string.disconnect_from_server) }
        awaitStatus(home) { it == home.getString(R.string.offline) }
        awaitStatus(home) { it == online }
        assertTrue(server.session(StandInApp.deviceUuid) !== first)

        // the connection drops (the socket fails): a reconnect countdown, on the home screen and
        // on the password screen of the locked app; unlocking connects at once
        (field("webSocket").get(ws) as WebSocket).cancel()
        awaitStatus(home) { countdown(it) }
        LockUtils.lockDevice()
        AppHost.until { AppHost.showing() is PasswordCheckActivity }
        val locked = AppHost.showing() as PasswordCheckActivity
        awaitStatus(locked) { countdown(it) }
        unlock(locked)
        AppHost.until { AppHost.showing() === home }
        assertTrue(server.awaitAuthenticated(StandInApp.deviceUuid, 10_000) != null)
        awaitStatus(home) { it == online }
    }
}
