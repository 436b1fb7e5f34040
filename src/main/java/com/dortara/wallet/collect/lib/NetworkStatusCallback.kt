package com.dortara.wallet.collect.lib

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.wallet.collect.lib.networkwatcher.annotation.NetworkStateChanged
import com.dortara.wallet.collect.lib.networkwatcher.annotation.OnNetworkTypeChangedTo
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Watches the network for [target] (the app, when BaseApp registers it) and, on each change of the
 * network or its type, calls the target's public methods marked @NetworkStateChanged, and those
 * marked @OnNetworkTypeChangedTo whose type is the new one. The type is a NetworkCapabilities
 * transport (TRANSPORT_WIFI, TRANSPORT_CELLULAR, ...) or [NO_NETWORK]; a method takes it as its
 * only parameter or takes none. The first report after registering is the state at app start:
 * methods with notifyOnAppStart = false skip it.
 */
class NetworkStatusCallback(private val tag: String, private val target: Any) :
    ConnectivityManager.NetworkCallback() {
    private var currentNetwork: Network? = null
    private var currentType: Int? = null

    override fun onAvailable(network: Network) {
        val capabilities = (target as? Context)?.getSystemService(ConnectivityManager::class.java)
            ?.getNetworkCapabilities(network)
        report(network, if (capabilities == null) currentType ?: NO_NETWORK else typeOf(capabilities))
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        report(network, typeOf(networkCapabilities))
    }

    override fun onLost(network: Network) {
        if (network == currentNetwork) report(null, NO_NETWORK)
    }

    @Synchronized
    private fun report(network: Network?, type: Int) {
        if (network == currentNetwork && type == currentType) return
        val appStart = currentType == null
        currentNetwork = network
        currentType = type
        linfo(tag, "network changed: network=$network, type=$type")
        for (method in target.javaClass.methods) {
            val stateChanged = method.getAnnotation(NetworkStateChanged::class.java)
            val typeChangedTo = method.getAnnotation(OnNetworkTypeChangedTo::class.java)
            val notify = (stateChanged != null && (!appStart || stateChanged.notifyOnAppStart)) ||
                (typeChangedTo != null && typeChangedTo.type == type && (!appStart || typeChangedTo.notifyOnAppStart))
            if (notify) invoke(method, type)
        }
    }

    private fun invoke(method: Method, type: Int) {
        try {
            if (method.parameterTypes.isEmpty()) method.invoke(target) else method.invoke(target, type)
        } catch (e: InvocationTargetException) {
            lwarn(tag, "${method.name}: ${e.targetException.stackTraceToString()}")
        }
    }

    private fun typeOf(capabilities: NetworkCapabilities): Int = TRANSPORTS.firstOrNull {
        capabilities.hasTransport(it)
    } ?: NO_NETWORK

    companion object {
        /** The type reported when no network is left. */
        const val NO_NETWORK = -1
        private val TRANSPORTS = intArrayOf(
            NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR,
            NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_VPN,
            NetworkCapabilities.TRANSPORT_BLUETOOTH
        )
    }
}

/**
 * The callback BaseApp registers in watchNetworkStatus: it reports to this app.
 */
internal fun BaseApp.NetworkStatusCallback(tag: String) = NetworkStatusCallback(tag, this)
