package com.dortara.wallet.collect.lib

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Process
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.dortara.android_base.R
import com.dortara.android_base.databinding.LayoutDeskwindowBinding
import com.dortara.common.linfo
import com.dortara.common.lerror
import com.dortara.common.lwarn
import com.dortara.common.net.websocket.OkhttpWebSocketClient
import com.dortara.wallet.collect.lib.common.HardwareResourceUtils
import com.dortara.wallet.collect.lib.widgets.DeskWindow
import com.j256.ormlite.logger.Level
import com.j256.ormlite.logger.LogBackend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The overlay BaseApp shows while no screen of the app is in front: the single DeskWindow.
 */
internal fun createDeskWindow(): DeskWindow = DeskWindow.INSTANCE

/**
 * One overlay tick: the connection to the server, and this process's CPU and memory share. The
 * shares are sampled off the main thread (reading them takes a while), the views set on it.
 */
internal suspend fun BaseApp.showDeskWindowUpdate(views: LayoutDeskwindowBinding) {
    if (OkhttpWebSocketClient.get().isConnected()) {
        views.onlineStatus.text = getString(R.string.online)
        views.onlineStatus.setTextColor(Color.GREEN)
    } else {
        views.onlineStatus.text = getString(R.string.offline)
        views.onlineStatus.setTextColor(ContextCompat.getColor(this, R.color.alert_red))
    }
    val usage = withContext(Dispatchers.IO) {
        // /proc/stat is closed to apps from Android 8 on; top still reports the process's row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) HardwareResourceUtils.getCpuUsageForHigherVersion()
        else hashMapOf("CPU" to HardwareResourceUtils.getProcessCpuUsage(Process.myPid().toString()).toString())
    }
    views.cpuView.text = "${getString(R.string.label_cpu)}: ${usage["CPU"] ?: "-"}%"
    views.ramView.text = "${getString(R.string.label_ram)}: ${usage["MEM"] ?: "-"}%"
}

/**
 * Runs on the UI dispatcher after the server closed the websocket. The screens show that state
 * themselves; while the wallet works and none of them is in front, a notification tells the user.
 */
internal fun onClosedWsHandler(app: BaseApp) {
    linfo("WebSocket", "closed by the server")
    if (!app.getWalletApplication.isWorking || app.activityActiveRecord.isNotEmpty()) return
    val notificationManager = app.getSystemService(NotificationManager::class.java) ?: return
    if (!notificationManager.areNotificationsEnabled()) return
    val channelId = "Wallet Connection"
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        notificationManager.createNotificationChannel(
            NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT)
        )
    }
    val intent = Intent(app, app.homeClass)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    val notification = NotificationCompat.Builder(app, channelId)
        .setContentTitle(app.getString(R.string.disconnect_from_server))
        .setSmallIcon(app.applicationInfo.icon)
        .setContentIntent(PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_IMMUTABLE))
        .setAutoCancel(true)
        .build()
    // Id 3: apart from BackService's foreground (1) and event (2) notices.
    notificationManager.notify(3, notification)
}

/**
 * ORMLite's log: its warnings and errors go to the app's log, printed only, so that a failing log
 * database cannot log about itself without end.
 */
internal fun ormLiteLogBackend(): LogBackend = object : LogBackend {
    override fun isLevelEnabled(level: Level): Boolean = Level.WARNING.isEnabled(level)

    override fun log(level: Level, msg: String) = log(level, msg, null)

    override fun log(level: Level, msg: String, throwable: Throwable?) {
        if (!isLevelEnabled(level)) return
        val content = if (throwable == null) msg else msg + "\n" + throwable.stackTraceToString()
        if (Level.ERROR.isEnabled(level)) lerror("ORMLite", content, false) else lwarn("ORMLite", content, false)
    }
}
