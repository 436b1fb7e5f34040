/*
 * Feeds ConnectivityManager callback events to the single network callback the app registered and
 * reads the log lines that result. connect follows the system's order: it sets the network's
 * capabilities on the shadow manager, then calls onAvailable and then onCapabilitiesChanged. With
 * the disconnect preference on, the first report records the device IP. Losing Wi-Fi and then
 * gaining cellular must each log a NetworkChanged line.
 */
package com.dortara.wallet.collect.lib

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.preference.PreferenceManager
import cn.dortara.android.AppHost
import com.dortara.android_base.R
import com.dortara.common.log.WLog
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The system's network reports reach MainApp.disconnectFromServerWhenNetWorkChanged through BaseApp's callback. */
@RunWith(RobolectricTestRunner::class)
class NetworkStatusCallbackTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun networkChangesReachTheApp() {
        val app = AppHost.app
        // The preference is committed before any callback, so the lines logged below show
        // disconnectWhenNetChange=true.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.sp_key_disconnect_when_net_change), true).commit()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // single fails the test if the app registered no callback or more than one.
        val callback = shadowOf(cm).networkCallbacks.single()
        // as the system reports a network: available, then its capabilities
        fun connect(id: Int, transport: Int): Network {
            val network = ShadowNetwork.newInstance(id)
            val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) }
            // The capabilities are set before the callbacks, so a lookup during onAvailable
            // already finds the transport.
            shadowOf(cm).setNetworkCapabilities(network, caps)
            callback.onAvailable(network)
            callback.onCapabilitiesChanged(network, caps)
            return network
        }
        // the first report, the state at app start, records the device's address
        val wifi = connect(100, NetworkCapabilities.TRANSPORT_WIFI)
        // The IP recorded on the first report must equal the address the app reads now.
        assertEquals(app.getLocalIpAddress(), app.lastIpAddress)
        // Wi-Fi goes, the cellular network comes
        callback.onLost(wifi)
        connect(101, NetworkCapabilities.TRANSPORT_CELLULAR)
        // flushCache writes the buffered lines into the files under externalCacheDir/logs before
        // they are read.
        WLog.instance.flushCache()
        val log = File(app.externalCacheDir, "logs").listFiles()!!.joinToString("") { it.readText() }
        // NO_NETWORK and the cellular transport must each appear in the log with the flag true.
        for (type in listOf(NetworkStatusCallback.NO_NETWORK, NetworkCapabilities.TRANSPORT_CELLULAR))
            assertTrue(log.contains("NetworkChanged:new Type=$type,disconnectWhenNetChange=true"))
    }
}
