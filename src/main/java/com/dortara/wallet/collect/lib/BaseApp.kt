/*
 * Base Application class that wires up the app's runtime at startup and then watches activities,
 * the screen and the network for its whole life. onCreate runs in a fixed order: network and
 * websocket listeners, ORMLite logging and a crash handler come first, then a stored or newly
 * generated device id, the overlay window, a screen receiver, and three database connection
 * sources. Those sources are handed to the wallet application together with a log service and an
 * encrypted password store. The ordered map activityActiveRecord holds the activities not yet
 * stopped. The lifecycle callbacks, the lock-channel consumer and the overlay logic all read it to
 * decide when to lock, when to show the password screen and when to show the floating window.
 * Subclasses supply the debug flag, environment data, flavor, home class and wallet application.
 */
package com.dortara.wallet.collect.lib

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import androidx.appcompat.content.res.AppCompatResources
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.dortara.android_base.R
import com.dortara.android_base.databinding.LayoutDeskwindowBinding
import com.dortara.common.AbsWalletApplication
import com.dortara.common.lerror
import com.dortara.common.linfo
import com.dortara.common.md5
import com.dortara.common.log.DeviceInfo
import com.dortara.common.log.WLog
import com.dortara.common.net.Api
import com.dortara.common.net.websocket.OkhttpWebSocketClient
import com.dortara.common.net.websocket.WalletWebSocketListener
import com.dortara.common.net.websocket.WalletWebsocket
import com.dortara.common.services.EnvData
import com.dortara.common.services.LocalConfigService
import com.dortara.common.services.LogService
import com.dortara.common.utils.CoroutineUtils
import com.dortara.wallet.collect.lib.common.LockUtils
import com.dortara.wallet.collect.lib.common.SP_FILE_NAME
import com.dortara.wallet.collect.lib.common.SP_KEY_DEVICE_NAME
import com.dortara.wallet.collect.lib.common.SystemUtils
import com.dortara.wallet.collect.lib.common.Utils
import com.dortara.wallet.collect.lib.db.ColdDbHelper
import com.dortara.wallet.collect.lib.db.HotDbHelper
import com.dortara.wallet.collect.lib.db.LogDbHelper
import com.dortara.wallet.collect.lib.pages.BaseActivity
import com.dortara.wallet.collect.lib.pages.PasswordCheckActivity
import com.dortara.wallet.collect.lib.services.KeepAliveWorker
import com.dortara.wallet.collect.lib.widgets.DeskWindow
import com.j256.ormlite.logger.LoggerFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URL
import java.net.URLConnection
import java.util.Enumeration
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.apache.commons.lang3.RandomStringUtils

abstract class BaseApp : Application() {
    var databaseUpdateChannel: Channel<Double>? = null
    /**
     * Handle to the periodic overlay refresh; hideDeskWindow cancels it, and showDeskWindow hides
     * first, so at most one refresh task is ever scheduled.
     */
    private var deskWindowUpdateSchedule: ScheduledFuture<*>? = null
    /**
     * Assigned in onCreate and by resetDeviceId; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deviceId: String
    /**
     * Set only by disconnectFromServerWhenNetWorkChanged, which checks isInitialized, so it stays
     * unset while that setting is off.
     */
    lateinit var lastIpAddress: String
    /**
     * Insertion-ordered, so keys.last() is the activity added most recently. Putting a key that is
     * already present keeps its old position. A removed activity goes back to the end when it is
     * put again on resume.
     */
    val activityActiveRecord = LinkedHashMap<Activity, Any>()
    /**
     * Main-looper handler that runs the delayed lock checks; removeCallbacksAndMessages(null) on
     * it drops every pending task at once.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val deskWindow: DeskWindow by lazy { createDeskWindow() }
    /**
     * One worker thread, so overlay refresh ticks run one after another and never overlap.
     */
    private val deskwindowUpdateWorker = ScheduledThreadPoolExecutor(1)

    override fun onCreate() {
        super.onCreate()
        watchNetworkStatus()
        registerWsListener()
        LoggerFactory.setLogBackendFactory { ormLiteLogBackend() }
        // Captured before the replacement is installed, so main-thread crashes can still be passed
        // on to the system handler.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            e.printStackTrace()
            lerror("catched", e.stackTraceToString())
            // FileOutputStream is opened without append, so each crash overwrites err.txt and it
            // holds only the latest trace.
            OutputStreamWriter(FileOutputStream(File(externalCacheDir, "err.txt")), Charsets.UTF_8)
                .use { it.write(e.stackTraceToString()) }
            WLog.instance.flushCache()
            // Only main-thread errors go on to the previous handler, which ends the process, as a
            // main thread without its looper leaves the app hung. Other threads' errors are only
            // logged, and the wallet keeps working.
            if (t === Looper.getMainLooper().thread) previousHandler?.uncaughtException(t, e)
        }
        // Turns on kotlinx.coroutines debug mode for the process, which adds coroutine names to
        // thread names in logs.
        System.setProperty("kotlinx.coroutines.debug", "on")
        val secureSp = getSharedPreferences(SP_FILE_NAME, MODE_PRIVATE)
        // A stored non-empty id is reused as is. The trailing also binds only to
        // generateDeviceId(), so only a newly generated id is written back to preferences.
        deviceId = secureSp.getString(SP_KEY_DEVICE_NAME, null)
            ?.takeIf { it.isNotEmpty() } ?: generateDeviceId()
            .also {
                secureSp.edit().putString(SP_KEY_DEVICE_NAME, it).apply()
            }
        // First access to deskWindow, so the lazy window is created here, during startup.
        deskWindow.init(this)

        // The receiver for these three actions only writes log lines; it drives no other state.
        val screenStatusFilter = IntentFilter()
        screenStatusFilter.addAction(Intent.ACTION_SCREEN_ON)
        screenStatusFilter.addAction(Intent.ACTION_SCREEN_OFF)
        screenStatusFilter.addAction(Intent.ACTION_USER_PRESENT)
        // Opens the hot, cold and log databases. Note that OnCreateDataService takes them in the
        // order cold, hot, log.
        var hotConnectionSource =
            HotDbHelper(this).connectionSource
        val coldConnectionSource =
            ColdDbHelper(this).connectionSource
        val runtimeDbConnectionSource =
            LogDbHelper(this).connectionSource
        registerReceiver(ScreenBroadcastReceiver(), screenStatusFilter);
        val localDataService =
            OnCreateDataService(coldConnectionSource, hotConnectionSource, runtimeDbConnectionSource, this)
        linfo("appStart", "当前版本" + getEnvData.versionName)
        val logService = object : LogService {
            override fun getDeviceInfo(): DeviceInfo {
                val systemUtils = SystemUtils()
                return DeviceInfo().apply {
                    cpu = systemUtils.getCpuName()
                    supportAbis = systemUtils.getCpuAbi()
                    os = "Android"
                    manufact = systemUtils.getManufacture()
                    model = systemUtils.getModel()
                    density = systemUtils.getDensity(this@BaseApp)
                    // getRamMemory() is divided by 1024 and rounded half up to a whole number. For
                    // example, 5900 gives 5.76…, which rounds to 6 and becomes "6GB".
                    ram =
                        BigDecimal(systemUtils.getRamMemory() / 1024.0).setScale(0, RoundingMode.HALF_UP)
                            .toString() + "GB"
                }
            }

            // The logs folder under the external cache is created on demand each time it is asked
            // for.
            override fun logCacheDir(): File {
                return File(externalCacheDir, "logs").apply {
                    if (!exists()) {
                        mkdirs()
                    }
                }
            }

            override fun allowUploadRuntimeLog(): Boolean {
                // the settings screen's "allow log upload" switch; off until the user turns it on
                return PreferenceManager.getDefaultSharedPreferences(this@BaseApp)
                    .getBoolean(getString(R.string.sp_key_upload_log), false)
            }

            // Builds headers from the OS level, app label, version code and name, and flavor. The
            // User-Agent comes out as "<label>/v<versionName>(okhttp …;<deviceId>)", and the
            // device id is left empty when the wallet application has none.
            override fun customHeader(): HashMap<String, String> {
                val header = HashMap<String, String>()
                header["os"] = Build.VERSION.SDK_INT.toString()
                val pm = this@BaseApp.packageManager
                val appInfo = pm.getApplicationInfo(this@BaseApp.packageName, 0)
                val label = pm.getApplicationLabel(appInfo).toString()
                header["name"] = label
                header["version"] = SystemUtils.getAppVersionCode(this@BaseApp)
                header["versionName"] = SystemUtils.getAppVersionName(this@BaseApp)
                header["flavor"] = flavorId.toString()
                val versionName = SystemUtils.getAppVersionName(this@BaseApp)
                val deviceId = getWalletApplication.deviceId ?: ""
                val okhttpVersion = "okhttp v4.12.0;$deviceId"
                val userAgent = "$label/v$versionName($okhttpVersion)"
                header["User-Agent"] = userAgent
                return header
            }

            // Always returns level 0.
            override fun showLogLevel(): Int {
                return 0
            }
        }
        // Must run before the next statement, which reaches localConfigService through the
        // initialised wallet application.
        getWalletApplication.init(localDataService, logService, isDebug)
        // Keeps the user password in encrypted preferences under the key "secure", with its master
        // key created in or reused from the Android Keystore. Saving null removes the key, and
        // read then returns null.
        getWalletApplication.localConfigService.userPasswordEncrypter = object : LocalConfigService.UserPasswordEncrypter {
            val encryptedSharedPreferences: SharedPreferences = EncryptedSharedPreferences.create(
                "secret_shared_prefs",
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                this@BaseApp,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )

            override fun save(pwd: String?) {
                encryptedSharedPreferences.edit().putString("secure", pwd).apply()
            }

            override fun read(): String? {
                return encryptedSharedPreferences.getString("secure", null)
            }
        }
        this.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            val TAG = "activityStatus"
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                linfo(TAG, activity.javaClass.simpleName + " onCreate")
                // Every created activity enters the map, so a newly created activity sits at the
                // end of keys.
                activityActiveRecord[activity] = Any()
            }

            override fun onActivityStarted(activity: Activity) {
                linfo(TAG, activity.javaClass.simpleName + " onStart")
            }

            override fun onActivityResumed(activity: Activity) {
                linfo(TAG, activity.javaClass.simpleName + " onResume")
                // Any visible activity hides the overlay. Re-adding the activity puts it back at
                // the end if onActivityStopped had removed it.
                hideDeskWindow()
                activityActiveRecord[activity] = Any()
                // Checks only BaseActivity subclasses whose needCheckLock() is true, and every
                // activity that is not a BaseActivity. When LockUtils reports the device locked,
                // the password screen opens on top.
                if ((activity is BaseActivity && activity.needCheckLock() || activity !is BaseActivity)
                    && LockUtils.isDeviceLock()
                ) {
                    activity.startActivity(Intent(this@BaseApp, PasswordCheckActivity::class.java))
                }
                // Three seconds after a non-password activity resumes, every pending handler task
                // is dropped. This includes any 10-second lock check posted by onActivityStopped.
                if (activity !is PasswordCheckActivity) {
                    handler.postDelayed({
                        handler.removeCallbacksAndMessages(null)
                    }, 3000L)
                }
            }

            override fun onActivityPaused(activity: Activity) {
                linfo(TAG, activity.javaClass.simpleName + " onPaused")

            }

            override fun onActivityStopped(activity: Activity) {
                linfo(TAG, activity.javaClass.simpleName + " onStopped")
                // Once the last tracked activity stops, the app counts as in the background and
                // the overlay window is offered.
                activityActiveRecord.remove(activity)
                if (activityActiveRecord.isEmpty()) {
                    showDeskWindow()
                }
                // Worked case: the user leaves at t=0, the map empties and a check is posted for
                // t=10 s. If the user comes back at t=5 s, the map is no longer empty, and the
                // resume clears the task at t=8 s anyway. Otherwise, at t=10 s the device is
                // locked.
                handler.postDelayed({
                    if ((activity is BaseActivity && activity.needCheckLock() || activity !is BaseActivity) && activityActiveRecord.isEmpty())
                        LockUtils.lockDevice()
                }, 10 * 1000L)
            }

            override fun onActivityDestroyed(activity: Activity) {
                linfo(TAG, activity.javaClass.simpleName + " onDestroy")
                // Removing the activity again on destroy keeps the map from holding activities
                // that never reached onStopped.
                activityActiveRecord.remove(activity)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }
        })
        // Runs for the app's lifetime. Each true value from lockChannel opens the password screen
        // over the newest tracked activity, using the same opt-in rule as onResume; false values
        // and an empty map are ignored.
        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            for (locked in LockUtils.lockChannel) {
                if (locked && activityActiveRecord.isNotEmpty()) {
                    val last = activityActiveRecord.keys.last()
                    if (last is BaseActivity && last.needCheckLock() || last !is BaseActivity)
                        last.startActivity(Intent(this@BaseApp, PasswordCheckActivity::class.java))
                }
            }
        }
        KeepAliveWorker.proxyFun(this)
    }

    private fun hideDeskWindow() {
        // cancel(true) also interrupts a refresh tick that is already running.
        deskWindowUpdateSchedule?.cancel(true)
        deskWindow.hideWindow()
    }

    private fun showDeskWindow() {
        // Shows the overlay only while the wallet application reports isWorking, the
        // "show_window_overlay" preference is on (default true) and overlay permission is granted.
        if (!getWalletApplication.isWorking) return
        val showDeskWindow =
            PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_window_overlay", true)
        val hasPermission = Settings.canDrawOverlays(this)
        if (showDeskWindow && hasPermission) {
            hideDeskWindow()
            val views = LayoutDeskwindowBinding.inflate(LayoutInflater.from(this))
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val applicationInfo = packageManager.getPackageInfo(packageName, 0)
            // The label is read from the app's labelRes resource; the icon below is drawn at 24 dp
            // square, left of the name.
            val label = resources.getString(applicationInfo.applicationInfo!!.labelRes)
            views.appNameView.text = label
            AppCompatResources.getDrawable(
                this,
                packageInfo.applicationInfo!!.icon
            )!!.apply {
                setBounds(0, 0, Utils.dip2px(this@BaseApp, 24f), Utils.dip2px(this@BaseApp, 24f))
                views.appNameView.setCompoundDrawables(this, null, null, null)
            }
            deskWindow.showWindow(views.root)
            // First tick runs at once, then every 10 seconds after the previous one ends. Each
            // tick launches on the main dispatcher, because showDeskWindowUpdate works on the
            // inflated views.
            deskWindowUpdateSchedule = deskwindowUpdateWorker.scheduleWithFixedDelay({
                CoroutineScope(Dispatchers.Main).launch {
                    showDeskWindowUpdate(views)
                }
            }, 0, 10, TimeUnit.SECONDS)
        }
    }

    /**
     * When the setting is on, the first call only records the current IPv4 address. A later call
     * with a different, non-empty address replaces it, drops the websocket connection and locks
     * the device. An empty result leaves lastIpAddress as it was, so losing a network and getting
     * back the same address triggers nothing.
     */
    open fun disconnectFromServerWhenNetWorkChanged(newType: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val disconnectWhenNetWorkChanged = prefs.getBoolean(getString(R.string.sp_key_disconnect_when_net_change), false)
        linfo(
            "NetworkStatus",
            "NetworkChanged:new Type=$newType,disconnectWhenNetChange=$disconnectWhenNetWorkChanged"
        )
        val newIpAddress = getLocalIpAddress()
        if (disconnectWhenNetWorkChanged) {
            if (!this::lastIpAddress.isInitialized) {
                lastIpAddress = newIpAddress
                return
            }
            if (newIpAddress.isNotEmpty() && lastIpAddress != newIpAddress) {
                // the new address is the one later changes are measured from
                lastIpAddress = newIpAddress
                // Errors from the disconnect are swallowed so that the device lock below still
                // runs.
                try {
                    OkhttpWebSocketClient.get().onlyDisconnect()
                } catch (ex: Exception) {
                }
                LockUtils.lockDevice(true)
            }
        }
    }

    abstract val isDebug: Boolean

    /**
     * Gives the device model, a dash and the first four characters of md5() over the Android id
     * plus ten random alphanumerics. Because of the random part, each call yields a new id even on
     * the same device.
     */
    private fun generateDeviceId(): String {
        val model = Build.MODEL.toString()
        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val md5 = (androidId + RandomStringUtils.randomAlphanumeric(10)).md5()
        val secondPart = md5.substring(0, 4)
        return "$model-$secondPart"
    }

    /**
     * Replaces the id both in memory and in the preferences file read on the next start.
     */
    fun resetDeviceId() {
        val secureSp = getSharedPreferences(SP_FILE_NAME, MODE_PRIVATE)
        deviceId = generateDeviceId().also {
            secureSp.edit().putString(SP_KEY_DEVICE_NAME, it).apply()
        }
    }

    /**
     * get local ipAddress
     *
     * @return ipaddress
     */
    open fun getLocalIpAddress(): String {
        // Returns the first non-loopback IPv4 address in interface enumeration order. It returns
        // an empty string when there is none or when the enumeration throws SocketException.
        var ip: String = ""
        try {
            val enNetI: Enumeration<NetworkInterface> = NetworkInterface
                .getNetworkInterfaces()
            while (enNetI.hasMoreElements()) {
                val netI: NetworkInterface = enNetI
                    .nextElement()
                val enumIpAddr: Enumeration<InetAddress> = netI
                    .getInetAddresses()
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress: InetAddress = enumIpAddr.nextElement()
                    if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                        ip = inetAddress.getHostAddress().toString()
                        return ip
                    }
                }
            }
        } catch (ex: SocketException) {
            Log.e("get IpAddress fail", ex.toString())
        }
        return ip
    }




    /**
     * On every websocket close, onClosedWsHandler is called with this application on the UI
     * dispatcher.
     */
    private fun registerWsListener() {
        OkhttpWebSocketClient.INSTANCE.addWebsocketListener(object : WalletWebSocketListener() {
            override fun onClosed(webSocket: WalletWebsocket, code: Int, reason: String?) {
                super.onClosed(webSocket, code, reason)
                CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
                    onClosedWsHandler(this@BaseApp)
                }
            }
        })
    }

    /**
     * Supplied by each concrete application; onCreate and the log headers read these during
     * startup.
     */
    abstract val homeClass: Class<*>
    abstract val getEnvData: EnvData
    abstract val flavorId: Int
    abstract val getWalletApplication: AbsWalletApplication


    inner class ScreenBroadcastReceiver : BroadcastReceiver() {
        private var action: String? = null
        val TAG = "screenStatus"

        override fun onReceive(context: Context?, intent: Intent) {
            action = intent.action
            if (Intent.ACTION_SCREEN_ON == action) {
                linfo(TAG, "开屏")
            } else if (Intent.ACTION_SCREEN_OFF == action) {
                linfo(TAG, "锁屏")
            } else if (Intent.ACTION_USER_PRESENT == action) {
                linfo(TAG, "解锁")
            }
        }
    }

    /**
     * Only logs each known network that is Wi-Fi or cellular; other transports produce no line.
     */
    internal fun getNetworkStatus() {
        val connectivityManager = applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val mNetworks = connectivityManager.allNetworks
        for (network in mNetworks) {
            val networkInfo = connectivityManager.getNetworkCapabilities(network)
            if (networkInfo?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                linfo("Network", "current network： WIFI")
            } else if (networkInfo?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) {
                linfo("Network", "current network：CELLULAR")
            }
        }
    }

    /**
     * Logs whether an active network exists and what transport it uses. It then opens a connection
     * through that network to each of three endpoints. Only IOException counts as unreachable, so
     * two failures log "节点数量=3,无法连接数量：2".
     */
    internal fun hasExternalNetwork() {
        val connectivityManager = this.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork;

        val activeNetwork = connectivityManager.activeNetworkInfo
        if (null == activeNetwork || !activeNetwork.isAvailable) {
            linfo("Network", "activeNetworkInfo:当前无网络")
        }
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        linfo("Network", "onCapabilitiesChanged:" + capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).toString())
        // 检查是否有 Wi-Fi 连接
        if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
            Log.d("Network", "Wi-Fi 网络可用")
        }
        // 检查是否有移动数据连接
        else if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) {
            Log.d("Network", "移动数据网络可用")
        }else {
            Log.d("Network", "无网络")
        }
        // Without an active network there is nothing to open connections through, so the probe
        // stops after logging.
        if (network == null) {
            linfo("Network", "当前无网络")
            return
        }
        // 创建一个 HTTP 请求测试连接
        var notWorkingCount = 0


        val tmp = listOf("https://1.1.1.1/", "https://www.google.com/", Api.HTTP_BASE_URL)
        for (item in tmp) {
            var connection: URLConnection? = null
            try {
                val url = URL(item)
                connection = network.openConnection(url)
                connection.connect() // 触发连接
            } catch (e: IOException) {
                notWorkingCount++ // 统计不能访问的节点
                linfo("Network", "无法连接:" + item)
            } finally {
                (connection as? HttpURLConnection)?.disconnect()
            }
        }
        linfo("Network", "测试结果:节点数量=${tmp.size},无法连接数量：${notWorkingCount}")

    }

    private fun watchNetworkStatus(){
        // Transport types in a NetworkRequest are alternatives, so the callback covers networks
        // offering internet over either Wi-Fi or cellular.
        val networkRequest = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build()

        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerNetworkCallback(networkRequest,  NetworkStatusCallback(tag = "Network"))
    }

}
