/*
 * An abstract home screen that keeps the display on, shows the app version, logo, device expiry
 * and server link status, and turns app-wide channels into UI updates. onCreate inflates the
 * layout and calls startTasks. startTasks starts two main-thread coroutines, one draining socket
 * commands and one draining service exceptions, then starts the keep-alive worker and BackService
 * with the stored password. It opens PasswordCheckActivity instead when that password is missing.
 * A websocket listener tints the status icon, and an auth_result command saves the device info as
 * JSON in shared preferences so onResume can rebuild the expiry display. Subclasses provide the
 * logo and may hook beforeStartTask and onNewSocketCmd.
 */
package com.dortara.wallet.collect.lib.pages

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.dortara.android_base.R
import com.dortara.android_base.databinding.ActivityNewBaseHomeBinding
import com.dortara.common.controllers.BaseSocketMessageListener
import com.dortara.common.exception.ServerAddressException
import com.dortara.common.exception.ServerHasMoreAddressException
import com.dortara.common.lerror
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.net.websocket.AuthResult
import com.dortara.common.net.websocket.OkhttpWebSocketClient
import com.dortara.common.net.websocket.WalletWebsocket
import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.common.SP_FILE_NAME
import com.dortara.wallet.collect.lib.common.SP_KEY_DEVICE_INFO
import com.dortara.wallet.collect.lib.common.SystemUtils
import com.dortara.wallet.collect.lib.common.biocrypto.CryptographyManager
import com.dortara.wallet.collect.lib.common.formatTime
import com.dortara.wallet.collect.lib.services.BackService
import com.dortara.wallet.collect.lib.services.KeepAliveWorker
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

import java.io.InterruptedIOException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Base for home screens; a subclass only supplies the abstract values and optional hooks, while
 * the lifecycle wiring stays here.
 */
abstract class NewBaseHomeActivity : BaseActivity() {
    var checkedUpdate = false

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast.
     */
    private var lastBackTime = 0L

    private var state: CollapsingToolbarLayoutState? = null

    /**
     * Assigned in onCreate before the websocket listener is added, so the listener's view updates
     * find it set.
     */
    lateinit var viewBinding: ActivityNewBaseHomeBinding

    private var cryptographyManager: CryptographyManager = CryptographyManager()

    var downloadId = -1L

    private enum class CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        // Inflation must come before startTasks and the listener registration, since both can
        // touch the views.
        viewBinding = ActivityNewBaseHomeBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        (application as BaseApp).getWalletApplication
        startTasks()
        OkhttpWebSocketClient.get().addWebsocketListener(listener);

        viewBinding.versionView.text = getString(R.string.version_name, SystemUtils.getAppVersionName(this))

        viewBinding.iconView.setImageResource(logoSrc)

        // registers the receiver
        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver takes an export flag; RECEIVER_NOT_EXPORTED stops
            // other apps from sending to it, while system download broadcasts still arrive.
            registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(downloadReceiver, intentFilter)
        }

        // 把标题设为左对齐
        val it = baseBinding.titleView.layoutParams as Toolbar.LayoutParams
        // The title view sits in a Toolbar, so its layout params are Toolbar.LayoutParams and
        // gravity here moves the title within the toolbar.
        it.gravity = Gravity.LEFT

        linfo("appStart", "当前版本${(application as BaseApp).getEnvData.versionName}")

        // Check floating window permission
        if (!Settings.canDrawOverlays(this) && intent.getBooleanExtra("newClientFloatingWidget", false)) {
            // Shown only when overlay drawing is not yet allowed and the launching intent asked
            // for the floating widget; it cannot be dismissed by tapping outside, so the user must
            // pick a button.
            AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setMessage(R.string.no_floating_widget_permission)
                .setPositiveButton(R.string.set_permission) { _, i ->
                    requestOverlayPermission()
                }
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false)
                .create()
                .show()
        }
    }

    /**
     * Every callback changes views through runOnUiThread, which runs the block at once on the main
     * thread and posts it from any other thread.
     */
    private val listener = object : OkhttpWebSocketClient.SocketMessageListener() {
        var isDisConnectFromServer = false

        // A fresh connection clears the status text and turns the icon green, without claiming
        // online until a message arrives.
        override fun onOpen(webSocket: WalletWebsocket, response: String?) {
            runOnUiThread {
                viewBinding.statusView.text = ""
                viewBinding.statusImage.drawable.setTint(Color.GREEN)
            }
        }

        override fun onClosed(webSocket: WalletWebsocket, code: Int, reason: String?) {
            isDisConnectFromServer = true

            runOnUiThread {
                viewBinding.statusView.text = getString(R.string.disconnect_from_server)
                viewBinding.statusImage.drawable.setTint(ContextCompat.getColor(this@NewBaseHomeActivity, R.color.alert_red))
            }
        }

        override fun onFailure(webSocket: WalletWebsocket, t: Throwable, response: String?) {
            isDisConnectFromServer = false

            runOnUiThread {
                viewBinding.statusView.text = getString(R.string.offline)
                viewBinding.statusImage.drawable.setTint(ContextCompat.getColor(this@NewBaseHomeActivity, R.color.alert_red))
            }
        }

        // Any incoming message, whatever its text, counts as proof the link is online.
        override fun onMessage(webSocket: WalletWebsocket, text: String) {
            runOnUiThread {
                viewBinding.statusView.text = getString(R.string.online)
                viewBinding.statusImage.drawable.setTint(Color.GREEN)
            }
        }

        override fun onClosing(webSocket: WalletWebsocket, code: Int, reason: String) {
            isDisConnectFromServer = true

            runOnUiThread {
                viewBinding.statusView.text = getString(R.string.disconnect_from_server)
                viewBinding.statusImage.drawable.setTint(ContextCompat.getColor(this@NewBaseHomeActivity, R.color.alert_red))
            }
        }

        // Only the text changes during the countdown; the icon keeps the red tint from the close
        // or failure before it.
        override fun countingDownToReconnecte(webSocket: WalletWebsocket, secondsLeft: Int) {
            runOnUiThread {
                viewBinding.statusView.text = getString(R.string.reconnect_in_x_seconds, secondsLeft)
            }
        }

        override fun reconnecting(webSocket: WalletWebsocket) {
            runOnUiThread {
                viewBinding.statusView.text = getString(R.string.reconnect)
            }
        }
    }

    /**
     * Runs once from onCreate; beforeStartTask runs first so a subclass can prepare before
     * commands and exceptions start flowing.
     */
    private fun startTasks() {
        val walletApplication = (application as BaseApp).getWalletApplication

        // 任务
        beforeStartTask()

        // Commands are handled in arrival order on the main thread. The loop ends when
        // bisSocketChannel is closed or this activity is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            // Iterating a channel suspends until the next element, so this loop holds the
            // coroutine open for the whole activity lifetime.
            for (cmd in BaseSocketMessageListener.bisSocketChannel) {
                // auth_result is saved before it is displayed, so a later onResume can rebuild the
                // same view from preferences.
                if (cmd == "auth_result") {
                    val authResult = walletApplication.authResult

                    getSharedPreferences(SP_FILE_NAME, MODE_PRIVATE).edit()
                        .putString(SP_KEY_DEVICE_INFO, authResult.toJson())
                        .apply()

                    // isFirst is true here, so an already expired date also raises the indefinite
                    // snackbar.
                    setDeviceInfo(authResult, true)
                }

                // Every command, auth_result included, is passed on to the subclass hook after the
                // built-in handling.
                onNewSocketCmd(cmd)
            }
        }

        lifecycleScope.launch(Dispatchers.Main) {
            for (e in BackService.exceptionChannel) {
                // Known server and network exceptions map to fixed strings; any other exception is
                // logged with its stack and its message is used, or an empty string when it has
                // none.
                val msg = when(e) {
                    is ServerAddressException -> {
                        this@NewBaseHomeActivity.getString(R.string.server_wallet_not_available)
                    }
                    is ServerHasMoreAddressException -> {
                        this@NewBaseHomeActivity.getString(R.string.server_wallet_error)
                    }
                    is InterruptedIOException, is UnknownHostException -> {
                        this@NewBaseHomeActivity.getString(R.string.poor_internet)
                    }
                    else -> {
                        lerror("init", e.stackTraceToString())
                        e.message ?: ""
                    }
                }

                // Already on the main dispatcher, so the block runs immediately; if showing the
                // dialog throws, the message is only logged as a warning.
                runOnUiThread {
                    try {
                        AlertDialog.Builder(this@NewBaseHomeActivity)
                            .setMessage(msg + getString(R.string.connot_continue))
                            .setPositiveButton(R.string.confirmed, null)
                            .create()
                            .show()
                    } catch (e: Exception) {
                        lwarn("selfCheck", msg)
                    }
                }
            }
        }

        try {
            // A null stored password throws at the !! and the worker is simply not started.
            KeepAliveWorker.startWorker(this, walletApplication.localConfigService.userPassword!!)
        } catch (ex: Exception) {
        }

        val intent = Intent(this, BackService::class.java)
        try {
            val password = (application as BaseApp).getWalletApplication.localConfigService.userPassword
            // A null password, or a failure in startService, lands in the catch, which opens
            // PasswordCheckActivity and closes this screen.
            intent.putExtra("p", password!!)
            startService(intent)
        } catch (e: Exception) {
            // 返回到PasswordCheckActivity
            startActivity(Intent(this, PasswordCheckActivity::class.java))
            finish()
        }
    }

    /**
     * Fills expiry, device id and title from an AuthResult; isFirst separates a new auth from a
     * redisplay on resume. Example: an expireTime below serverTime() shows expiredAlert, and the
     * snackbar too only when isFirst.
     */
    @SuppressLint("StringFormatInvalid")
    internal fun setDeviceInfo(authResult: AuthResult?, isFirst: Boolean) {
        val walletApplication = (application as BaseApp).getWalletApplication

        val sdf: String = "yyyy-MM-dd"
        // With no device config or no expiry date, the whole block below is skipped and only the
        // title is set.
        val expireTime = authResult?.deviceConfig?.expireTime

        if (expireTime != null) {
            viewBinding.expireTimeView.text = getString(R.string.expire_date, expireTime.formatTime(sdf))

            if (expireTime < serverTime()) {
                if (isFirst) {
                    showExpireAlert(getString(R.string.expired_tips, expireTime.formatTime(sdf)))
                }
                viewBinding.expiredAlert.visibility = View.VISIBLE
            } else {
                viewBinding.expiredAlert.visibility = View.GONE
            }

            // Unlike the expiry snackbar, the disabled notice does not depend on isFirst, so it
            // reappears on every resume while useStatus is "0".
            if (authResult.deviceConfig?.useStatus == "0") {
                showExpireAlert(getString(R.string.tips_device_disabled))
            }

            viewBinding.deviceIdView.text = getString(R.string.device_id, walletApplication.deviceId)
        }

        // Runs even when authResult is null, in which case the title becomes null.
        title = authResult?.deviceConfig?.alias
    }

    /**
     * Despite its parameter name, this takes the full message; the indefinite snackbar stays until
     * the user taps reconnect or it is replaced.
     */
    private fun showExpireAlert(expireTime: String) {
        Snackbar.make(viewBinding.root, expireTime, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.reconnect_now) {
                (application as BaseApp).getWalletApplication.reconnect()
            }.show()
    }

    /**
     * open fun: 重载必须用open标识
     * Kotlin默认final
     */
    open fun beforeStartTask() {}

    /**
     * Receives each command from bisSocketChannel on the main thread, after auth_result has been
     * stored and shown.
     */
    open fun onNewSocketCmd(cmd: String) {}

    abstract val logoSrc: Int

    abstract val cannotContinueAlertContent: String

    /**
     * Runs on every return to the screen, so the battery exemption request repeats until the user
     * grants it.
     */
    override fun onResume() {
        super.onResume()

        if (!isIgnoringBatteryOptimizations()) {
            requestIgnoreBatteryOptimizations()
        }

        val prefs = getSharedPreferences(SP_FILE_NAME, MODE_PRIVATE)
        // The empty default skips the restore when no auth result has been saved yet.
        val sessionStr = prefs.getString(SP_KEY_DEVICE_INFO, "")
        if (!sessionStr.isNullOrEmpty()) {
            setDeviceInfo(Gson().fromJson(sessionStr, AuthResult::class.java), false)
        }

        // Resets the status from the client's current state instead of relying on the last
        // listener event.
        if (OkhttpWebSocketClient.get().isConnected()) {
            viewBinding.statusView.text = getString(R.string.online)
            viewBinding.statusImage.drawable.setTint(Color.GREEN)
        } else {
            viewBinding.statusView.text = getString(R.string.offline)
            viewBinding.statusImage.drawable.setTint(ContextCompat.getColor(this, R.color.alert_red))
        }
    }

    override fun onDestroy() {
        // The loops in startTasks end with lifecycleScope; the listener and the receiver that
        // onCreate registered are released here.
        OkhttpWebSocketClient.get().removeWebsocketListener(listener)
        // Pairs with the registration in onCreate; the receiver must be released before the
        // activity goes away.
        unregisterReceiver(downloadReceiver)
        super.onDestroy()
    }

    /**
     * True when the system already exempts this package from battery optimizations.
     */
    private fun isIgnoringBatteryOptimizations(): Boolean {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(packageName)
    }

    /**
     * Opens the system prompt for this package; if no activity can handle it, the exception is
     * printed and nothing else happens.
     */
    fun requestIgnoreBatteryOptimizations() {
        try {
            val intent = Intent().apply {
                action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                data = Uri.parse("package:$packageName")
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the overlay permission screen for this package; a failure to start it is only printed.
     */
    fun requestOverlayPermission() {
        try {
            val intent = Intent().apply {
                action = Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                data = Uri.parse("package:$packageName")
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Exit only on a second back press within two seconds
    override fun onBackPressed() {
        // Example: last press at 10000 ms, press at 11500 gives 1500, not above 2000, so the app
        // exits; a press at 12500 gives 2500 and shows the toast again, resetting the time.
        if (System.currentTimeMillis() - lastBackTime > 2000L) {
            showToast(getString(R.string.one_more_to_exit))
            lastBackTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * On download completion it only prints the download id, or -1 when the broadcast carries
     * none.
     */
    private val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            println("downloadReceiver---------------referenceId:${intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)}")
        }
    }
}
