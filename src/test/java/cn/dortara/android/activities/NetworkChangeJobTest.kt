/*
 * Checks the settings switch that ends the session when the network changes. The test opens
 * Settings from the unlocked home screen and takes the app's one NetworkStatusCallback from the
 * shadow ConnectivityManager. It then feeds that callback capability reports for networks with new
 * ids. With the switch off, a Wi-Fi and a cellular report leave the socket connected and the app
 * unlocked. After the switch is clicked and lastIpAddress is reset, a third report closes the
 * socket and locks the app. Unlocking on that network reconnects, and the next report keeps the
 * session.
 */
package cn.dortara.android.activities

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import cn.dortara.android.AppHost
import com.dortara.approval.core.StandInApp
import com.dortara.common.net.websocket.OkhttpWebSocketClient
import com.dortara.wallet.collect.lib.NetworkStatusCallback
import com.dortara.wallet.collect.lib.common.LockUtils
import com.dortara.wallet.collect.lib.pages.PasswordCheckActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.dortara.android_base.R as BaseR

/** Settings: disconnect-when-network-changes; a new network address then disconnects and locks. */
@RunWith(RobolectricTestRunner::class)
class NetworkChangeJobTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun networkChangeDisconnectsAndLocksOnlyWithTheSwitchOn() {
        val fragment = openSettings()
        val app = AppHost.app
        val socket = OkhttpWebSocketClient.get()
        // single() fails the test unless exactly one NetworkStatusCallback is registered, so a
        // second registration would break this lookup.
        val callback = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
            .filterIsInstance<NetworkStatusCallback>().single()
        // Gives every reported network its own id: 1 and 2 before the switch, 3 after it, 4 after
        // unlocking.
        var networks = 0
        fun joinNetwork(transport: Int) {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(transport)
            // The pre-increment makes ids start at 1. Idling afterwards lets the callback's posted
            // work finish before the asserts read the socket and lock state.
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(++networks), capabilities)
            AppHost.idle()
        }
        joinNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        joinNetwork(NetworkCapabilities.TRANSPORT_CELLULAR)
        assertTrue(socket.isConnected())
        assertFalse(LockUtils.isLocked)

        fragment.fragmentSetBinding.disconnectWhenNetworkChange.performClick()
        // This is reset after the click and right before the report that is expected to
        // disconnect, so that report is judged against this stored address.
        app.lastIpAddress = "" // the address the app had before: none
        joinNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        assertFalse(socket.isConnected())
        // Locking shows the password screen asynchronously, so the test polls for it before
        // asserting the lock flag.
        AppHost.until { AppHost.showing() is PasswordCheckActivity }
        assertTrue(LockUtils.isLocked)

        // unlocked again on this network: its next report keeps the session
        val check = AppHost.showing()
        check.findViewById<EditText>(BaseR.id.pwdEditView)!!.setText(StandInApp.PASSWORD)
        check.findViewById<View>(BaseR.id.confirm_button)!!.performClick()
        // Waits for both conditions, leaving the password screen and the socket reconnecting, so
        // the fourth report starts from a live session.
        AppHost.until { AppHost.showing() !is PasswordCheckActivity && socket.isConnected() }
        joinNetwork(NetworkCapabilities.TRANSPORT_CELLULAR)
        assertTrue(socket.isConnected())
        assertFalse(LockUtils.isLocked)
    }
}
