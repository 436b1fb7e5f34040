/*
 * A foreground service that keeps the wallet running. onCreate takes a ten-minute partial wake
 * lock. onStartCommand posts an ongoing notification and goes foreground, then one second later,
 * on a background coroutine, checks the password from the K_P extra and starts the wallet. After a
 * successful start, observers turn thread, DNS and connection events from WalletEventManager into
 * tappable notifications. Start failures are logged and sent to exceptionChannel, and onDestroy
 * flushes the log cache, releases the wake lock and leaves the foreground.
 */
package com.dortara.wallet.collect.lib.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.dortara.android_base.R
import com.dortara.common.AbsWalletApplication
import com.dortara.common.linfo
import com.dortara.common.log.WLog
import com.dortara.common.lwarn
import com.dortara.common.services.WalletEventManager
import com.dortara.common.services.WalletEventType
import com.dortara.common.utils.CoroutineUtils
import com.dortara.wallet.collect.lib.BaseApp
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel

/**
 * 开启前台服务hope能后台运行,防止钱包停止
 */

class BackService : Service() {
    /**
     * The lock is created and acquired in onCreate and released in onDestroy only if it is still
     * held.
     */
    private lateinit var wakeLock: PowerManager.WakeLock
    /**
     * This flag makes a start request return early while an earlier start is still running; the
     * finally block in startWallet resets it.
     */
    var isWalletServiceInitializing = false
    override fun onCreate() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getString(R.string.app_name) + ":WakeLock")
        // With this timeout the system releases the lock after 600000 ms, and nothing here
        // acquires it again.
        wakeLock.acquire(10 * 60 * 1000L /*600000 ms= 10分钟*/)
        super.onCreate()
    }

    override fun onBind(intent: Intent): IBinder {
        // The binder has no methods, so clients that bind get no interface to call.
        return object : Binder() {}
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showNoti()
        // The try block below catches every Exception, so this handler only sees other throwables.
        val excHandle = CoroutineExceptionHandler { _, e -> e.printStackTrace() }
        CoroutineScope(CoroutineUtils.DISPATCHER_OTHER_IO + excHandle).launch {
            try {
                delay(1000)
                startWallet(intent)
            } catch (e: Exception) {
                lwarn("startWallet", e.stackTraceToString())
                // A Channel built without a capacity is a rendezvous channel, so this coroutine
                // suspends until some receiver takes the exception.
                exceptionChannel.send(e)
            }
        }
        // START_STICKY lets the system recreate the service with a null intent. The notification
        // is shown again, but startWallet returns early because there is no password.
        return START_STICKY
    }

    @Throws(InterruptedException::class)
    private fun startWallet(intent: Intent?) {
        linfo("Worker", "isWalletServiceInitializing-$isWalletServiceInitializing")
        val password = intent?.getStringExtra(K_P)
        // The method returns if the password is missing or empty, or if a start is already in
        // progress.
        if (password.isNullOrEmpty() || isWalletServiceInitializing) return
        this.isWalletServiceInitializing = true
        try {
            // runBlocking holds this IO thread, and the service lock, until the password check and
            // checkAndStartBuild finish.
            synchronized(this@BackService) {
                runBlocking {
                    val base = application as BaseApp
                    val wallet = base.getWalletApplication
                    linfo("Worker", "startWallet-" + wallet.isWorking)
                    // If the password is wrong or the wallet is already working, nothing starts
                    // and no observers are registered. Observers are only registered after this
                    // branch runs.
                    if (wallet.checkPassword(password) && !wallet.isWorking) {
                        wallet.checkAndStartBuild(base.isDebug)
                        registerEventObservers()
                    }
                }
            }
        } finally {
            this.isWalletServiceInitializing = false
        }
    }

    /**
     * 注册确认
     */
    private fun registerEventObservers() {
        // The thread-event notification reopens the home activity in a cleared task, while the two
        // network observers open Wi-Fi settings.
        WalletEventManager.registerObserver(WalletEventType.THREAD, 20, 300000, 900000) { e ->
            val app = application as BaseApp
            val notificationIntent = Intent(this, app.homeClass)
            notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            showEventNoti("发现设备有后台线程被中断,请重启钱包", notificationIntent)
        }
        WalletEventManager.registerObserver(WalletEventType.NET_DNS, 30, 180000, 600000) { e ->
            val notificationIntent = Intent(Settings.ACTION_WIFI_SETTINGS)
            showEventNoti("检测到有DNS解析失败异常,请检查您的网络设置", notificationIntent)
        }
        WalletEventManager.registerObserver(WalletEventType.NET_CONNECTION, 30, 300000, 900000) { e ->
            val notificationIntent = Intent(Settings.ACTION_WIFI_SETTINGS)
            showEventNoti("发现网络连接异常,请检查您的网络设置", notificationIntent)
        }
    }

    private fun showEventNoti(msg: String, notificationIntent: Intent) {
        val notificationManager = getSystemService(NotificationManager::class.java)
        // If the user has disabled notifications, the event is dropped without any notice.
        if (!notificationManager!!.areNotificationsEnabled()) return
        val pkgInfo = packageManager.getPackageInfo(packageName, 0)
        packageManager.getPackageInfo(packageName, 0)
        val icon = pkgInfo.applicationInfo!!.icon
        // The wallet type picks the channel id: COLLECTING gives "CoinGet Wallet Event", and any
        // other type gives "CoinSend Wallet Event".
        val val_channel = if ((application as BaseApp).getWalletApplication.walletType == AbsWalletApplication.WalletType.COLLECTING) "CoinGet" else "CoinSend"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same id does not create a duplicate,
            // so calling this for every event is harmless.
            val notificationChannel = NotificationChannel(val_channel + " Wallet Event", "requiring manual intervention", importance)
            notificationManager?.createNotificationChannel(notificationChannel)
        }
        // Because this uses request code 0 and notification id 2, each new event notification
        // replaces the one before it.
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(this, val_channel + " Wallet Event")
                .setContentTitle(msg)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent)
                .setDefaults(-1)
                .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notificationManager!!.getNotificationChannel("")
        notificationManager!!.notify(2, notification)
    }

    /**
     * 第一步
     */
    private fun showNoti() {
        // The flag is set before the notifications-enabled check, so it is true even when no
        // notification is posted.
        serviceIsLive = true
        val notificationManager = getSystemService(NotificationManager::class.java)
        if (!notificationManager!!.areNotificationsEnabled()) return
        val pkgInfo = packageManager.getPackageInfo(packageName, 0)
        packageManager.getPackageInfo(packageName, 0)
        val icon = pkgInfo.applicationInfo!!.icon
        val base = application as BaseApp
        val val_channel = if (base.getWalletApplication.walletType == AbsWalletApplication.WalletType.COLLECTING) "CoinGet" else "CoinSend"
        // The channel id must equal the id passed to the builder below, for example "CoinGet
        // Wallet" for a collecting wallet.
        createNotificationChannel(val_channel + " Wallet", val_channel + " Foreground Service")
        val notificationIntent = Intent(this, base.homeClass)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE)
        // The title is the app label resource followed by " is running".
        val noti_content = resources.getString(pkgInfo.applicationInfo!!.labelRes) + " is running"
        val notification = NotificationCompat.Builder(this, val_channel + " Wallet")
                .setContentTitle(noti_content)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent)
                .setVibrate(null)
                .setSound(null)
                .setOngoing(true)
                .setAutoCancel(true)
                .setLights(Color.TRANSPARENT, 0, 0)
                .build()
        // From Android 10 on, the data-sync foreground service type is passed with the
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(1, notification)
        }
    }

    //    building 第二步,第二个参数 描述要显示给用户的渠道的名称
    private fun createNotificationChannel(channelId: String, channelName: String) {
        // Channels exist from Android 8 on; the app also runs on Android 7.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(channelId, channelName, importance)
        // Clearing the sound makes the ongoing service notification silent on Android 8 and later.
        channel.setSound(null, null)
        val service = getSystemService(NotificationManager::class.java)
        service!!.createNotificationChannel(channel)
    }

    override fun onDestroy() {
        linfo("Worker", "serviceDestroyed")
        // The log cache is flushed first so that entries are not lost when the process goes away.
        WLog.instance.flushCache()
        serviceIsLive = false
        // The lock was acquired with a timeout and may already have been released
        if (wakeLock.isHeld) {
            wakeLock.release()
        }
        // Passing true also removes the ongoing notification.
        stopForeground(true)
        super.onDestroy()
    }

    companion object {
        /**
         * Callers must put the wallet password under this extra key, or startWallet does nothing.
         */
        const val K_P = "p"
        /**
         * Other code can read whether the service's notification step has run; only this class can
         * change the value.
         */
        var serviceIsLive = false
            private set
        /**
         * The empty callback means any exception that is never delivered is simply dropped.
         */
        val exceptionChannel: Channel<Exception> = Channel(onUndeliveredElement = { })
    }
}
