package com.dortara.wallet.collect.lib

import com.dortara.common.services.DataService
import com.dortara.common.services.EnvData
import com.j256.ormlite.support.ConnectionSource
import java.io.File
import kotlinx.coroutines.channels.Channel

/**
 * The DataService BaseApp.onCreate hands to the wallet core: the three databases opened there, and
 * the app's cache folder, device id and build settings.
 */
class OnCreateDataService(
    override val coldDataConnectionSource: ConnectionSource,
    override val hotDataConnectionSource: ConnectionSource,
    override val logDataConnectionSource: ConnectionSource,
    private val app: BaseApp
) : DataService {
    override val cacheDirectory: File
        get() = app.cacheDir

    override val deviceId: String
        get() = app.deviceId

    override val envData: EnvData
        get() = app.getEnvData

    /**
     * The hot database copies the cold one's rows, reporting 0 to 100. The first report opens
     * BaseApp.databaseUpdateChannel, which SplashActivity reads to show the upgrade dialog; the
     * channel is closed after 100.
     */
    override suspend fun upgradeDatabase(progress: Int) {
        val channel = app.databaseUpdateChannel ?: Channel<Double>(Channel.UNLIMITED).also {
            app.databaseUpdateChannel = it
        }
        channel.send(progress.toDouble())
        if (progress >= 100) channel.close()
    }
}
