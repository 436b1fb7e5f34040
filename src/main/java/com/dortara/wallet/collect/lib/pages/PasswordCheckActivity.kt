/*
 * Shows an unlock screen that needs the app password, either typed or decrypted from a ciphertext
 * protected by biometrics. On success it unlocks LockUtils, then either just finishes or starts
 * the target activity passed to the companion's checkPwd. Wrong typed passwords are counted in
 * shared preferences, and a main-thread Handler rechecks that count every second to disable input
 * during a lockout that doubles in length. A websocket listener keeps a status line current, and
 * WalletEventManager observers raise alerts that are parked in alertParams until the screen is
 * resumed. Debug builds also get a hidden debug panel.
 */
package com.dortara.wallet.collect.lib.pages

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.FileProvider
import androidx.core.content.PermissionChecker
import androidx.lifecycle.Lifecycle
import cc.cloudist.acplibrary.ACProgressConstant
import cc.cloudist.acplibrary.ACProgressFlower
import com.dortara.android_base.R
import com.dortara.android_base.databinding.ActivityPasswordCheckBinding
import com.dortara.common.net.websocket.OkhttpWebSocketClient
import com.dortara.common.net.websocket.RequestObj
import com.dortara.common.net.websocket.TxStatusMessage
import com.dortara.common.net.websocket.WalletWebsocket
import com.dortara.common.services.WalletEventManager
import com.dortara.common.services.WalletEventType
import com.dortara.common.toJson
import com.dortara.common.utils.CoroutineUtils
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.common.LockUtils
import com.dortara.wallet.collect.lib.common.SP_FILE_NAME
import com.dortara.wallet.collect.lib.common.SP_KEY_CLEARED
import com.dortara.wallet.collect.lib.common.SP_KEY_COUNT_LAST
import com.dortara.wallet.collect.lib.common.SP_KEY_SEC
import com.dortara.wallet.collect.lib.common.SystemUtils
import com.dortara.wallet.collect.lib.common.biocrypto.BiometricPromptUtils
import com.dortara.wallet.collect.lib.common.biocrypto.CiphertextWrapper
import com.dortara.wallet.collect.lib.common.biocrypto.CryptographyManager
import com.dortara.wallet.collect.lib.common.copyTo
import com.dortara.wallet.collect.lib.common.toast
import java.io.File
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Name of the biometric preferences file and key; the calls below pass the same values as
 * literals, so both places have to change together.
 */
const val SHARED_PREFS_FILENAME = "biometric_prefs"
const val CIPHERTEXT_WRAPPER = "ciphertext_wrapper"

@Suppress("UNCHECKED_CAST")
class PasswordCheckActivity : BaseActivity() {
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var handler: Handler
    private val passwordCheckBinding by lazy {
        ActivityPasswordCheckBinding.inflate(layoutInflater)
    }
    /**
     * Counts taps on the logo for opening the debug panel; resetDebugCountRunnable sets it back to
     * 0.
     */
    var clickCount = 0
    // The notification permission is asked once per screen: every answer resumes this screen, and
    // a permission refused for good is refused again at once, so asking on each resume never ends.
    private var notificationPermissionAsked = false
    /**
     * Device ids whose stored failure counters clearDeviceErrorTimes wipes once.
     */
    private val deviceList = ArrayList<String>()
    var alertDialog: Dialog? = null
    /**
     * Message and optional intent of the last alert that was raised but not yet confirmed. It is
     * kept so onResume can show the alert again if it fired while the screen was not resumed or
     * while another alert was showing. It is set to null when the alert's confirm button is
     * pressed.
     */
    var alertParams: Pair<String, Intent?>? = null

    // Resets the debug-menu tap counter after a pause in tapping
    val resetDebugCountRunnable = Runnable { clickCount = 0 }

    companion object {
        private const val TARGET_KEY = "target"
        /**
         * Starts this screen with the class to open after a successful unlock; without a target
         * extra, success only finishes this screen. The class is stored as a Serializable and cast
         * back to Class<*> on success.
         */
        fun checkPwd(activity: Activity, targetActivity: Class<*>) {
            val toCheckIntent = Intent(activity, PasswordCheckActivity::class.java).apply {
                putExtra(TARGET_KEY, targetActivity as Serializable)
            }
            activity.startActivity(toCheckIntent)
        }
    }

    /**
     * Callbacks can arrive off the main thread, so every view update is posted with runOnUiThread.
     * The status shows online in green on any message, and red text for closed, closing, failure,
     * countdown or reconnecting.
     */
    private val listener = object : OkhttpWebSocketClient.SocketMessageListener() {
        var isDisConnectFromServer = false
        override fun onClosed(webSocket: WalletWebsocket, code: Int, reason: String?) {
            isDisConnectFromServer = true
            runOnUiThread {
                passwordCheckBinding.statusView.text = getString(R.string.disconnect_from_server)
                passwordCheckBinding.statusView.setTextColor(
                    resources.getColor(R.color.alert_red)
                )
            }
        }

        override fun onFailure(webSocket: WalletWebsocket, t: Throwable, response: String?) {
            isDisConnectFromServer = false
            runOnUiThread {
                passwordCheckBinding.statusView.text = getString(R.string.offline_with_tips)
                passwordCheckBinding.statusView.setTextColor(
                    resources.getColor(R.color.alert_red)
                )
            }
        }

        override fun onClosing(webSocket: WalletWebsocket, code: Int, reason: String) {
            isDisConnectFromServer = true
            runOnUiThread {
                passwordCheckBinding.statusView.text = getString(R.string.disconnect_from_server)
                passwordCheckBinding.statusView.setTextColor(
                    resources.getColor(R.color.alert_red)
                )
            }
        }


        override fun onMessage(webSocket: WalletWebsocket, text: String) {
            runOnUiThread {
                passwordCheckBinding.statusView.text = getString(R.string.online)
                passwordCheckBinding.statusView.setTextColor(
                    Color.GREEN
                )
            }
        }

        // secondsLeft is filled into the reconnect_in_x_seconds format string.
        override fun countingDownToReconnecte(webSocket: WalletWebsocket, secondsLeft: Int) {
            runOnUiThread {
                passwordCheckBinding.statusView.text = getString(R.string.reconnect_in_x_seconds, secondsLeft)
                passwordCheckBinding.statusView.setTextColor(
                    resources.getColor(R.color.alert_red)
                )
            }
        }

        override fun reconnecting(webSocket: WalletWebsocket) {
            runOnUiThread {
                passwordCheckBinding.statusView.text = getString(R.string.reconnect)
                passwordCheckBinding.statusView.setTextColor(
                    resources.getColor(R.color.alert_red)
                )
            }
        }
    }

    /**
     * Returns false so the base activity's lock check is not applied to the lock screen itself.
     */
    override fun needCheckLock(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps this screen out of screenshots and the recent-apps preview, except in
        // debug builds.
        if (!(application as BaseApp).isDebug) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE,
            )
        }
        baseBinding.titleBar.visibility = View.GONE
        // The listener added here is removed in onDestroy.
        OkhttpWebSocketClient.get().addWebsocketListener(listener)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        setTitle(this.getString(R.string.verify_pwd_title))
        setContentView(passwordCheckBinding.root)
        setDebugLayout()
        passwordCheckBinding.versionView.text = "v${SystemUtils.getAppVersionName(this)}"
        val sharedPreferences = getSharedPreferences(SP_FILE_NAME, MODE_PRIVATE)

        // Pressing Done on the keyboard and tapping confirm both run the same check.
        passwordCheckBinding.pwdEditView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkPwd(sharedPreferences)
                return@setOnEditorActionListener true
            }
            false
        }
        passwordCheckBinding.confirmButton.setOnClickListener {
            checkPwd(sharedPreferences)
        }

        // Any exception while preparing the prompt, such as when the cipher is initialized with
        // the stored key, hides biometric login and clears the stored ciphertext wrapper for that
        // key name. A dialog then tells the user, who is left with the password.
        passwordCheckBinding.bioLoginBtn.setOnClickListener {
            try {
                showBiometricPromptForDecryption()
            } catch (e: Exception) {
                passwordCheckBinding.bioLoginBtn.visibility = View.GONE
                val secretKeyName = getString(R.string.secret_key_name)
                cryptographyManager.clearCiphertextWrapper(
                    secretKeyName, applicationContext, "biometric_prefs", 0, "ciphertext_wrapper"
                )
                val tipsDialog = AlertDialog.Builder(this@PasswordCheckActivity)
                    .setMessage(R.string.bio_changed_tips).setPositiveButton(
                        R.string.confirmed,
                        null
                    ).create()
                tipsDialog.show()
            }
        }

        // Lockout ticker: sec is the number of consecutive wrong typed passwords, and the lock
        // lasts 60000 ms times 2^(sec-5) from the last failure. Nothing locks below 5 failures; 5
        // failures lock for 1 minute, 6 for 2 and 8 for 8. While locked, input is disabled, the
        // seconds left show in the password field with masking off, and the ticker reposts itself
        // after 1000 ms. Once the window has passed, it clears the field, restores masking and
        // re-enables input.
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                val lastTime = sharedPreferences.getLong(SP_KEY_COUNT_LAST, 0)
                val sec = sharedPreferences.getInt(SP_KEY_SEC, 0)
                val base = sec - 5
                val now = System.currentTimeMillis()
                val measure = now - lastTime
                val lock = 60000 * (1 shl base)
                if (lastTime > 0 && base >= 0 && measure < lock) {
                    passwordCheckBinding.confirmButton.isEnabled = false
                    passwordCheckBinding.pwdEditView.error = null
                    passwordCheckBinding.pwdEditView.isEnabled = false
                    passwordCheckBinding.tipsView.visibility = View.VISIBLE
                    passwordCheckBinding.tipsView.text = getString(R.string.wrong_pwd_time, sec)
                    // For example, with sec 6 (lock 120000 ms) and 45000 ms since the last
                    // failure, it shows 75 seconds left.
                    val tipStr = getString(R.string.lock_time_left, (lock - measure) / 1000)
                    passwordCheckBinding.pwdEditView.setText(tipStr)
                    passwordCheckBinding.pwdEditView.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    handler.sendMessageDelayed(Message(), 1000)
                } else {
                    passwordCheckBinding.pwdEditView.setText("")
                    passwordCheckBinding.pwdEditView.isEnabled = true
                    passwordCheckBinding.pwdEditView.transformationMethod = PasswordTransformationMethod.getInstance()
                    passwordCheckBinding.confirmButton.isEnabled = true
                    passwordCheckBinding.tipsView.visibility = View.GONE
                }
                super.handleMessage(msg)
            }
        }
        // Runs the check once at start, so a lockout still in force from an earlier session
        // applies at once.
        handler.sendMessage(Message())
        registerHumanHandleAlert()
        clearDeviceErrorTimes()
    }

    /**
     * Registers three observers: interrupted background threads, DNS failures and connection
     * failures. Each stores its message in alertParams before calling showAlert, so the alert
     * survives if it cannot be shown yet. The two network alerts carry an intent that opens the
     * Wi-Fi settings screen.
     */
    private fun registerHumanHandleAlert() {
        WalletEventManager.registerObserver(
            WalletEventType.THREAD,
            20,
            5 * 60 * 1000L,
            15 * 60 * 1000L
        ) {
            alertParams = "发现设备有后台线程被中断,请重启钱包" to null
            showAlert("发现设备有后台线程被中断,请重启钱包", null)
        }

        WalletEventManager.registerObserver(
            WalletEventType.NET_DNS,
            5,
            3 * 60 * 1000L,
            10 * 60 * 1000L
        ) {
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            alertParams = "检测到有DNS解析失败异常,请检查您的网络设置" to intent
            showAlert(
                "检测到有DNS解析失败异常,请检查您的网络设置",
                intent
            )
        }

        WalletEventManager.registerObserver(
            WalletEventType.NET_CONNECTION,
            20,
            3 * 60 * 1000L,
            10 * 60 * 1000L
        ) {
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            alertParams = "发现网络连接异常,请检查您的网络设置" to intent
            showAlert(
                "发现网络连接异常,请检查您的网络设置",
                intent
            )
        }
    }

    /**
     * Shows nothing unless the activity is resumed and no alert dialog is showing; in that case
     * the stored alertParams is shown by a later onResume. The check runs on the calling thread,
     * while the dialog is built on the UI thread.
     */
    private fun showAlert(msg: String, intent: Intent?) {
        if (lifecycle.currentState == Lifecycle.State.RESUMED && (alertDialog == null || alertDialog?.isShowing == false)) {
            runOnUiThread {
                alertDialog = AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton(
                        R.string.confirmed
                    ) { _, _ ->
                        alertParams = null
                        intent?.let {
                            startActivity(it)
                        }
                    }
                    .create().apply {
                        show()
                    }
            }
        }
    }

    /**
     * Only for devices listed in deviceList: removes the failure count and last-failure time once,
     * then sets SP_KEY_CLEARED so later launches leave the counters alone.
     */
    private fun clearDeviceErrorTimes() {
        if (deviceList.contains(walletApplication.deviceId)) {
            val sharedPreferences = getSharedPreferences(SP_FILE_NAME, MODE_PRIVATE)
            if (sharedPreferences.getBoolean(SP_KEY_CLEARED, false)) {
                return
            }
            sharedPreferences.edit().remove(SP_KEY_SEC).remove(SP_KEY_COUNT_LAST)
                .putBoolean(SP_KEY_CLEARED, true).apply()
        }
    }

    /**
     * The body is empty, so Back does not leave the lock screen.
     */
    override fun onBackPressed() {

    }

    override fun onPause() {
        println("$this onPause")
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The request is made only on Android 13 and later, only while notifications are off and
        // the permission is missing.
        val notificationsEnabled = getSystemService(NotificationManager::class.java)!!.areNotificationsEnabled()
        if (!notificationsEnabled && PermissionChecker.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PermissionChecker.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !notificationPermissionAsked
        ) {
            notificationPermissionAsked = true
            requestPermissions(arrayOf<String>(Manifest.permission.POST_NOTIFICATIONS), 100)
        }
        // Sets the status from the current connection state, since the listener only reports later
        // changes.
        if (OkhttpWebSocketClient.get().isConnected()) {
            passwordCheckBinding.statusView.text = getString(R.string.online)
            passwordCheckBinding.statusView.setTextColor(
                Color.GREEN
            )
        } else {
            passwordCheckBinding.statusView.text = getString(R.string.offline_with_tips)
            passwordCheckBinding.statusView.setTextColor(
                resources.getColor(R.color.alert_red)
            )
        }
        // The biometric prompt is offered again on every resume while a ciphertext is stored;
        // failures are handled the same way as for the biometric button.
        try {
            showBiometricPromptForDecryption()
        } catch (e: Exception) {
            passwordCheckBinding.bioLoginBtn.visibility = View.GONE
            val secretKeyName = getString(R.string.secret_key_name)
            cryptographyManager.clearCiphertextWrapper(
                secretKeyName, applicationContext, "biometric_prefs", 0, "ciphertext_wrapper"
            )
            val tipsDialog = AlertDialog.Builder(this@PasswordCheckActivity)
                .setMessage(R.string.bio_changed_tips).setPositiveButton(
                    R.string.confirmed,
                    null
                ).create()
            tipsDialog.show()
        }
        // Shows again an alert that fired while the screen was paused or that was never confirmed.
        alertParams?.let {
            showAlert(it.first, it.second)
        }
    }

    private val cryptographyManager = CryptographyManager()

    /**
     * Returns null when nothing is stored under the biometric key;
     * showBiometricPromptForDecryption then hides the biometric button.
     */
    private fun getCiphertextWrapper(): CiphertextWrapper? {
        return cryptographyManager.getCiphertextWrapperFromSharedPrefs(
            applicationContext,
            "biometric_prefs",
            Context.MODE_PRIVATE,
            "ciphertext_wrapper"
        )
    }

    /**
     * There are three cases. With no stored ciphertext, the biometric button is hidden. With a
     * stored ciphertext but no strong biometric available, the password field is shown. Otherwise
     * a cipher is set up for decryption with the stored IV, and the prompt is shown with it,
     * calling decryptServerTokenFromStorage on success. Exceptions from key or cipher setup
     * propagate to both callers, which fall back to the password.
     */
    private fun showBiometricPromptForDecryption() {
        val ciphertextWrapper = getCiphertextWrapper()
        if (ciphertextWrapper != null) {
            if (BiometricManager.from(applicationContext).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
                val secretKeyName = getString(R.string.secret_key_name)
                val cipher = cryptographyManager.getInitializedCipherForDecryption(
                    secretKeyName, ciphertextWrapper.initializationVector
                )
                biometricPrompt =
                    BiometricPromptUtils.createBiometricPrompt(this, null, ::decryptServerTokenFromStorage)
                val promptInfo = BiometricPromptUtils.createPromptInfo(
                    this@PasswordCheckActivity,
                    R.string.prompt_info_title,
                    R.string.prompt_info_use_app_password
                )
                biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
            } else {
                passwordCheckBinding.pwdEditView.visibility = View.VISIBLE
            }
        } else {
            passwordCheckBinding.bioLoginBtn.visibility = View.GONE
        }
    }

    /**
     * The cipher unlocked by the biometric check decrypts the stored ciphertext into the app
     * password, which is then checked off the main thread like a typed one. A wrong result clears
     * the stored ciphertext so the biometric path is not offered again. Unlike checkPwd, a failure
     * here does not add to the failure count.
     */
    private fun decryptServerTokenFromStorage(authResult: BiometricPrompt.AuthenticationResult) {
        val ciphertextWrapper = getCiphertextWrapper()
        if (ciphertextWrapper != null) {
            authResult.cryptoObject?.cipher?.let {
                val appPwd = cryptographyManager.decryptData(
                    ciphertextWrapper.ciphertext, it
                )
                val dialog = ACProgressFlower.Builder(this@PasswordCheckActivity)
                    .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                    .themeColor(Color.WHITE)
                    .fadeColor(Color.DKGRAY).build()
                dialog.show()
                CoroutineScope(Dispatchers.Main).launch {
                    val checkPwd = withContext(CoroutineUtils.DISPATCHER_DEFAULT) {
                        (application as BaseApp).getWalletApplication.checkPassword(appPwd)
                    }
                    dialog.dismiss()
                    if (checkPwd) {
                        LockUtils.unlock()
                        LockUtils.cancelCountDown()
                        val target = intent.getSerializableExtra(TARGET_KEY)
                        if (target == null) {
                            // The socket is reconnected only while the wallet is working; here
                            // connectSocket is called on the main dispatcher.
                            if (this@PasswordCheckActivity.walletApplication.isWorking) {
                                this@PasswordCheckActivity.walletApplication.connectSocket()
                            }
                            this@PasswordCheckActivity.finish()
                        } else {
                            startActivity(
                                Intent(
                                    this@PasswordCheckActivity, target as Class<*>
                                )
                            )
                            this@PasswordCheckActivity.finish()
                        }
                    } else {
                        getString(R.string.pwd_error).toast(this@PasswordCheckActivity)
                        val secretKeyName = getString(R.string.secret_key_name)
                        cryptographyManager.clearCiphertextWrapper(
                            secretKeyName,
                            this@PasswordCheckActivity.applicationContext,
                            "biometric_prefs",
                            0,
                            "ciphertext_wrapper"
                        )
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        println("onRequestPermissionsResult:-$permissions---$grantResults")
    }

    /**
     * Makes the status and navigation bars transparent and draws the splash background behind
     * them.
     */
    override fun setStatusBarGradiant(activity: Activity) {
        val window: Window = activity.window
        val background: Drawable? = AppCompatResources.getDrawable(this, R.drawable.bg_splash)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = activity.resources.getColor(android.R.color.transparent)
        window.navigationBarColor = activity.resources.getColor(android.R.color.transparent)
        window.setBackgroundDrawable(background)
    }

    /**
     * Empty input only shows a toast. Otherwise the password is checked on
     * CoroutineUtils.DISPATCHER_DEFAULT behind a spinner. Success resets the failure count to 0
     * and unlocks; failure adds one to the count, records the time and runs the lockout ticker.
     */
    private fun checkPwd(sharedPreferences: SharedPreferences) {
        val editable = passwordCheckBinding.pwdEditView.text
        if (editable!!.isEmpty()) {
            getString(R.string.input_pwd_toast).toast(this)
            return
        }
        val dialog = ACProgressFlower.Builder(this).direction(ACProgressConstant.DIRECT_CLOCKWISE)
            .themeColor(Color.WHITE)
            .fadeColor(Color.DKGRAY).build()
        dialog.show()
        CoroutineScope(Dispatchers.Main).launch {
            val checkPwd = withContext(CoroutineUtils.DISPATCHER_DEFAULT) {
                (application as BaseApp).getWalletApplication
                    .checkPassword(passwordCheckBinding.pwdEditView.text.toString())
            }
            dialog.dismiss()
            if (checkPwd) {
                // With the count back at 0, base is negative and the ticker no longer locks, even
                // though SP_KEY_COUNT_LAST stays stored.
                sharedPreferences.edit().putInt(SP_KEY_SEC, 0).apply()
                LockUtils.unlock()
                LockUtils.cancelCountDown()
                val target = intent.getSerializableExtra(TARGET_KEY)
                if (target == null) {
                    if (walletApplication.isWorking) {
                        // The socket connection starts on the websocket dispatcher and is not
                        // awaited before finish.
                        CoroutineScope(CoroutineUtils.DISPATCHER_WEBSOCKET).launch {
                            walletApplication.connectSocket()
                        }
                    }
                    finish()
                } else {
                    startActivity(
                        Intent(
                            this@PasswordCheckActivity, target as Class<*>
                        )
                    )
                    finish()
                }
            } else {
                // For example, the fifth wrong password stores 5 here, and the ticker then locks
                // input for 60 seconds.
                val sec = sharedPreferences.getInt(SP_KEY_SEC, 0)
                sharedPreferences.edit().putInt(SP_KEY_SEC, sec + 1)
                    .putLong(SP_KEY_COUNT_LAST, System.currentTimeMillis()).apply()
                handler.sendMessage(Message())
                getString(R.string.pwd_error).toast(this@PasswordCheckActivity)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the once-per-second lockout ticks; the guard covers a handler that was never
        // assigned.
        if (::handler.isInitialized) handler.removeCallbacksAndMessages(null)
        CoroutineScope(CoroutineUtils.DISPATCHER_OTHER_IO).launch {
            OkhttpWebSocketClient.get().removeWebsocketListener(listener)
        }
    }

    /**
     * Debug builds only. Seven taps on the logo, each within 2000 ms of the one before, open the
     * debug panel. Every tap cancels the pending reset and posts a new one, so a 2-second pause
     * sets the count back to 0.
     */
    private fun setDebugLayout() {
        if (!(application as BaseApp).isDebug) {
            return
        }
        passwordCheckBinding.logoImageView.setOnClickListener {
            passwordCheckBinding.root.removeCallbacks(resetDebugCountRunnable)
            clickCount++
            if (clickCount == 7) {
                passwordCheckBinding.debugLayout.debugOptLayout.visibility = View.VISIBLE
            }
            passwordCheckBinding.root.postDelayed(resetDebugCountRunnable, 2000)
        }
        passwordCheckBinding.debugLayout.close.setOnClickListener {
            passwordCheckBinding.debugLayout.debugOptLayout.visibility = View.GONE
        }
        passwordCheckBinding.debugLayout.btnExportLog.setOnClickListener {
            startActivity(
                Intent(
                    this@PasswordCheckActivity, LogActivity::class.java
                )
            )
        }
        // Feeds a fixed sample transaction status message into recordService.updateRecordStatus.
        passwordCheckBinding.debugLayout.checkkk.setOnClickListener {
            val txStatusMessage = TxStatusMessage(
                "47e7bbb2a045097d6b76991cec6ce30bec185b687b6ca4f7ec9f43f9439dc94a",
                1, 6215071, 0.227, System.currentTimeMillis()
            )
            walletApplication.recordService.updateRecordStatus(RequestObj<String>("", "", txStatusMessage.toJson()))
        }
        // Copies both database files into the external cache directory, overwriting earlier
        // copies, and shares them together.
        passwordCheckBinding.debugLayout.btnExportData.setOnClickListener {
            val file = getDatabasePath("data.db").copyTo(
                File(externalCacheDir, "data.db"), true
            )
            val hotFile = getDatabasePath("data_hot.db").copyTo(
                File(externalCacheDir, "data_hot.db"), true
            )
            sendFiles(
                hotFile,
                file
            )
        }
    }

    private fun openAssignFolder(path: String) {
        val file = File(path)
        if (!file.exists()) return
        val intent = Intent("android.intent.action.GET_CONTENT")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri = Uri.fromFile(file)
        intent.setDataAndType(uri, "file/*")
        try {
            startActivity(Intent.createChooser(intent, "选择浏览工具"))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun sendFiles(vararg file: File) { // 拿包名 拼接authority
        // The authority is "<package name>.FileProvider" and has to match a FileProvider declared
        // for this app; otherwise getUriForFile throws IllegalArgumentException.
        val packageName: String? = this.applicationContext?.applicationInfo?.packageName
        val authority = "$packageName.FileProvider"
        val uriList = ArrayList<Uri>()
        for (f in file) {
            val imageUri: Uri = FileProvider.getUriForFile(this.applicationContext, authority, f)
            uriList.add(imageUri)
        }
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND_MULTIPLE
            intent.type = "*/*" // 多个不同文件需要用该类型
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
            startActivity(Intent.createChooser(intent, "Send files"))
        } catch (e: Exception) {
            if (e is ActivityNotFoundException) {
                getString(R.string.none_openable_app).toast(this)
            }
        }
    }
}
