/*
 * Sets up the application process: on start it turns on coroutine debug mode, stores itself in the
 * static holder and has the wallet application's address service run fixBsvAddress. The base class
 * reads the overridden properties for the environment settings, home screen class, flavor id and
 * wallet application.
 */
package cn.dortara.android

import cn.dortara.android.activities.HomeActivity
import com.dortara.approval.core.WalletApplication
import com.dortara.common.AbsWalletApplication
import com.dortara.common.services.EnvData
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.networkwatcher.annotation.NetworkStateChanged

class MainApp : BaseApp() {
    override fun onCreate() {
        super.onCreate()
        System.setProperty("kotlinx.coroutines.debug", "on")
        application = this
        getWalletApplication.addressService.fixBsvAddress()
    }

    override val isDebug: Boolean
        get() = false

    override val getWalletApplication: AbsWalletApplication
        get() = WalletApplication.INSTANCE

    /**
     * A new EnvData is built on each read, so the system properties are looked up again each time,
     * and the defaults apply when a property is unset.
     */
    override val getEnvData: EnvData
        get() = EnvData(
            // settings read at start; a run here points them at the dispatch server stand-in
            System.getProperty("dispatch.httpUrl", "https://dispatch.example/service/api/"),
            System.getProperty("dispatch.socketUrl", "https://dispatch.example/service/websocket/"),
            resources.getString(R.string.app_name),
            "com.dortara.dispatch",
            426,
            "2.0.12.426",
            0
        )

    override val homeClass: Class<*>
        get() = HomeActivity::class.java
    override val flavorId: Int
        get() = 88

    @NetworkStateChanged(notifyOnAppStart = true)
    override fun disconnectFromServerWhenNetWorkChanged(type: Int) {
        super.disconnectFromServerWhenNetWorkChanged(type)
    }

    companion object {
        /**
         * Assigned in onCreate; reading it before that throws because the property is lateinit.
         */
        lateinit var application: MainApp
    }
}
