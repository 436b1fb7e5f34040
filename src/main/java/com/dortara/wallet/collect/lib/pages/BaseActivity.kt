/*
 * Provides a base screen that places each subclass's content inside a shared layout with its own
 * title bar and transparent system bars, and ties screen events to LockUtils. onCreate installs
 * the shared layout first, so later calls to the overridden setContentView put subclass views into
 * its container. onResume and dispatchTouchEvent start or cancel the LockUtils countdown, but only
 * when the wallet is registered or has data. onStop locks when the whole app has left the
 * foreground. needCheckLock gates all three.
 */
package com.dortara.wallet.collect.lib.pages

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import com.androidadvance.topsnackbar.TSnackbar
import com.dortara.android_base.R
import com.dortara.android_base.databinding.LayoutBaseBinding
import com.dortara.common.AbsWalletApplication
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.common.LockUtils
import com.dortara.wallet.collect.lib.common.MultiLanguageUtils

/**
 *  处理透明沉浸式状态栏
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * Built on first access. onCreate reads it before any subclass content is added, so the
     * container exists by the time setContentView runs.
     */
    val baseBinding: LayoutBaseBinding by lazy {
        LayoutBaseBinding.inflate(layoutInflater)
    }
    /**
     * Casts application to BaseApp. If the app uses a different Application class, this throws on
     * first access. flavorId below relies on the same cast.
     */
    val walletApplication: AbsWalletApplication by lazy {
        (application as BaseApp).getWalletApplication
    }
    val flavorId :Int by lazy {
        (application as BaseApp).flavorId
    }

    fun showToast(msg: String) {
        // Posts to the UI thread, so this can be called from a background thread.
        runOnUiThread {
            Toast.makeText(this@BaseActivity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun setTitle(title: CharSequence?) {
        // Passing an empty title to super keeps the action bar title blank. The text appears in
        // the layout's own title view instead.
        super.setTitle("")
        baseBinding.titleView.text = title
    }

    /**
     * Sets both bar colors to transparent and replaces the window background with bg_home_title.
     * That drawable therefore shows behind the status and navigation bars.
     */
    open fun setStatusBarGradiant(activity: Activity) {
        var window: Window
        window = activity.window
        val background: Drawable =
            activity.resources.getDrawable(R.drawable.bg_home_title, null)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = activity.resources.getColor(android.R.color.transparent)
        window.navigationBarColor = activity.resources.getColor(android.R.color.transparent)
        window.setBackgroundDrawable(background)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls the super version on purpose. This class overrides setContentView to add views
        // into the container, so calling the override here would try to put root inside its own
        // child.
        super.setContentView(baseBinding.root)
        setSupportActionBar(baseBinding.titleBar)
        //修改状态栏和导航栏的颜色
        setStatusBarGradiant(this);
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycle.addObserver(object :LifecycleObserver {

        })
    }

    override fun setContentView(view: View?) {
        // A view that already has a parent cannot be added again, so it is first detached from any
        // previous parent.
        val ll = view?.parent as ViewGroup?
        if (ll != null) {
            ll.removeView(view)
        }
        baseBinding.container.addView(view, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * 显示页面顶部区域的  ActionBar 返回按钮。
     */
    fun setBack() {
        val actionBar = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(true)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.mipmap.ic_back)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the item the up arrow enabled by setBack sends.
        if (item.itemId == android.R.id.home) {
            // app icon in action bar clicked; close this page.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Subclasses return false to keep a screen out of the lock countdown and the onStop lock.
     */
    open fun needCheckLock() = true

    override fun onResume() {
        super.onResume()
        val walletApplication = (application as BaseApp).getWalletApplication
        if (walletApplication.isRegistered || walletApplication.hasData()) {
            println("lockdevice:" + needCheckLock() + "--" + LockUtils.isDeviceLock())
            println("lockdevice:$this")
            // With the check on, the countdown is restarted by a cancel followed by a start,
            // except on PasswordCheckActivity while the device is locked. With the check off, the
            // countdown is only cancelled.
            if (needCheckLock() && LockUtils.isDeviceLock()) {
                /**
                 * 正常设备锁定界面刷新重启计时
                 * **/
                if (this !is PasswordCheckActivity) {
                    LockUtils.cancelCountDown()
                    LockUtils.startCountDown()
                }
            } else if (needCheckLock() && !LockUtils.isDeviceLock()) {
                LockUtils.cancelCountDown()
                LockUtils.startCountDown()
            } else {
                LockUtils.cancelCountDown()
            }
        }
        // The network-change notice appears on any screen except the password check screen. The
        // flag is cleared right after showing, so the dialog appears once.
        if (this !is PasswordCheckActivity)
            if (LockUtils.networkChangedLock) {
                AlertDialog.Builder(this)
                        .setMessage(R.string.tips_network_changed)
                        .setPositiveButton(R.string.confirmed, null).create()
                        .apply {
                            setCanceledOnTouchOutside(false)
                            show()
                        }
                LockUtils.clearNetworkChangedStatus()
            }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val walletApplication = (application as BaseApp).getWalletApplication
        // Lock tracking runs only on screens that check the lock, once the wallet is registered
        // or has data.
        if(needCheckLock() && (walletApplication.isRegistered || walletApplication.hasData())) {
            // Holding a finger down unlocks and stops the countdown. Lifting it restarts the
            // countdown. For a single tap: DOWN calls unlock and cancelCountDown, then UP calls
            // startCountDown, so the count runs from the end of the last touch.
            when (ev?.action) {
                MotionEvent.ACTION_DOWN -> {
                    LockUtils.unlock()
                    LockUtils.cancelCountDown()
                }
                MotionEvent.ACTION_UP -> LockUtils.startCountDown()
                MotionEvent.ACTION_CANCEL -> LockUtils.startCountDown()
            }
        }

        // The event is always passed on, so lock tracking never consumes input.
        return super.dispatchTouchEvent(ev)
    }

    override fun onStop() {
        super.onStop()
        if (needCheckLock())
            // onStop also runs when moving between this app's own screens. The isBackground check
            // means the device locks only when the app as a whole is no longer in the foreground.
            if (isBackground(this))
                LockUtils.lockDevice()
    }

    override fun attachBaseContext(newBase: Context?) {
        if (newBase != null) {
            val context = MultiLanguageUtils.attachBaseContext(newBase)
            val configuration = context.resources.configuration
            // The wrapper overwrites any incoming override configuration with the
            // language-adjusted context's configuration. This keeps the locale set by
            // MultiLanguageUtils in place.
            super.attachBaseContext(object : ContextThemeWrapper(context, R.style.ThemeOverlay_AppCompat) {
                override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
                    overrideConfiguration?.setTo(configuration)
                    super.applyOverrideConfiguration(overrideConfiguration)
                }
            })
        }
    }

    /**
     * 判断当前应用程序处于前台还是后台
     */
    open fun isBackground(context: Context): Boolean {
        val activityManager = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list counts as background. Otherwise the first process named after the
        // package decides: any importance other than IMPORTANCE_FOREGROUND means background. If no
        // process matches, the result is false.
        val appProcesses = activityManager.runningAppProcesses ?: return true
        for (appProcess in appProcesses) {
            if (appProcess.processName == context.packageName) {
                Log.i(context.packageName, "此appimportace =" + appProcess.importance + ",context.getClass().getName()=" + context.javaClass.canonicalName)
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.packageName, "处于后台" + appProcess.processName)
                    return true
                } else {
                    Log.i(context.packageName, "处于前台" + appProcess.processName)
                    return false
                }
            }
        }
        return false
    }

    fun showSnackBar(msg:String, length:Int) {
        // Anchored to the shared layout's root. length is passed through unchanged as the
        // TSnackbar duration.
        TSnackbar.make(baseBinding.root, msg, length).apply {
            show()
        }
    }
}
