/*
 * Shows the splash screen, runs a root check on this instance's first resume, and then routes the
 * user onward. On a rooted device, a non-cancelable alert lets the user either proceed or close
 * the screen. If the application exposes a database update channel, a progress dialog follows the
 * received values through a LiveData, and at 100 its confirm button appears and starts navigation.
 * Without a channel, navigation runs two seconds later on the main-thread handler. The
 * dialogFragment field acts as a gate: next() and showUpgradeDialog() return early while it is
 * set.
 */
package com.dortara.wallet.collect.lib.pages

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenCreated
import androidx.lifecycle.whenResumed
import androidx.preference.PreferenceManager

import com.dortara.android_base.R
import com.dortara.common.utils.CoroutineUtils
import com.dortara.wallet.collect.lib.BaseApp
import com.scottyab.rootbeer.RootBeer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class SplashActivity : BaseActivity() {

    /**
     * Queues navigation on the main thread; onDestroy and showUpgradeDialog empty its queue so a
     * queued next() cannot run later.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var dialogFragment: DialogFragment? = null
    /**
     * Carries upgrade progress from the channel loop to the progress bar; the bar shows each value
     * truncated to Int, so 42.7 displays as 42.
     */
    private val progressLiveData: MutableLiveData<Double> = MutableLiveData<Double>()
    /**
     * Stops rootCheck from running again on later onResume calls of the same instance, which would
     * show the alert or start navigation twice.
     */
    private var rootCheckStarted = false

    override fun needCheckLock(): Boolean {
        return false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        PreferenceManager.getDefaultSharedPreferences(this)
    }


    override fun onResume() {
        super.onResume()
        if (!rootCheckStarted) {
            rootCheckStarted = true
            rootCheck()
        }
    }


    /**
     * Chooses the destination from stored data and registration. With data and registration, it
     * goes through the password check to the app's home class. With data but no registration, it
     * goes through the password check to WalletIntialActivity. With no data, it opens
     * WalletIntialActivity directly using the shared "logo" transition.
     */
    fun next() {
        if (dialogFragment != null) return
        // Built before the branch but used only when there is no data; it needs a view with id
        // logo in the layout, or the !! throws.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            this,
            findViewById<View>(R.id.logo)!!,
            "logo"
        )
        val hasData = walletApplication.hasData()
        val register = walletApplication.isRegistered
        if (hasData && register) {
            PasswordCheckActivity.checkPwd(this, (application as BaseApp).homeClass)
        } else if (hasData && !register) {
            PasswordCheckActivity.checkPwd(this, WalletIntialActivity::class.java)
        } else
            startActivity(
                Intent(this, WalletIntialActivity::class.java),
                options.toBundle()
            )
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a still-pending delayed next() so navigation does not start from a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null)
    }

    override fun setStatusBarGradiant(activity: Activity) {
        val window: Window = activity.window
        val background: Drawable? = AppCompatResources.getDrawable(this, R.drawable.bg_splash)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = activity.resources.getColor(android.R.color.transparent)
        window.navigationBarColor = activity.resources.getColor(android.R.color.transparent)
        window.setBackgroundDrawable(background)
    }

    private fun showUpgradeDialog() {
        if (dialogFragment != null) return
        // Clears callbacks already queued so no earlier-posted work runs behind the upgrade
        // dialog.
        handler.removeCallbacksAndMessages(null)
        dialogFragment = DialogFragment(R.layout.dialog_globle_custom)
        dialogFragment!!.show(supportFragmentManager, "upgradeDatabase")
        dialogFragment!!.setStyle(
            DialogFragment.STYLE_NO_TITLE,
            android.R.style.Theme_Material_Dialog_NoActionBar_MinWidth
        )

        // Setup waits until the dialog's view lifecycle reaches CREATED, because its views exist
        // only after show() has been processed.
        CoroutineScope(Dispatchers.Main).launch {
            dialogFragment!!.viewLifecycleOwner.lifecycle.whenCreated {
                dialogFragment!!.dialog?.findViewById<View>(R.id.confirm_button)?.visibility =
                    View.GONE
                dialogFragment!!.dialog?.findViewById<View>(R.id.closeView)?.visibility =
                    View.GONE
                dialogFragment!!.dialog?.findViewById<TextView>(R.id.messageView)?.text =
                    getString(R.string.upgrade_databse)
                dialogFragment!!.dialog?.setCancelable(false);
                val progressBar =
                    layoutInflater.inflate(R.layout.layout_hori_progress_bar, null) as ProgressBar
                progressBar.max = 100
                progressBar.id = R.id.progressBar
                // Uses the activity as the lifecycle owner, so updates to the bar stop once the
                // activity is destroyed.
                progressLiveData.observe(
                    this@SplashActivity
                ) { progressBar.progress = it.toInt() }
                dialogFragment!!.dialog?.findViewById<ViewGroup>(R.id.customViewContainer)
                    ?.addView(progressBar)
            }
        }
    }

    private fun hideDialog() {
        if (!supportFragmentManager.isStateSaved) {
            dialogFragment?.dismiss()
        }
    }


    /**
     *  check if root mobile
     */
    private fun rootCheck() {
        // On a rooted device, the user must either proceed to toNextPage() or finish the activity;
        // on any other device, the flow continues straight on.
        var rootBeer = RootBeer(this);
        if (rootBeer.isRooted) {
            AlertDialog.Builder(this).setCancelable(false)
                .setMessage(getString(R.string.device_root))
                .setPositiveButton(getString(R.string.proceed_anyway)) { d, e ->
                    toNextPage()
                }
                .setNegativeButton(getString(R.string.exit)) { d, e ->
                    finish()
                }
                .create().show()
        } else {
            toNextPage()
        }
    }

    private fun toNextPage() {
        val app = application as BaseApp
        // A non-null channel means an upgrade is running. Without one, next() is posted with a
        // 2000 ms delay.
        if (app.databaseUpdateChannel != null) {
            lifecycleScope.launch(
                CoroutineUtils.DISPATCHER_UI_COMPONENT
            ) {
                // Runs until the channel closes. showUpgradeDialog is called for every value but
                // does its work only once, because dialogFragment is set on the first call.
                for (progress in app.databaseUpdateChannel!!) {
                    showUpgradeDialog()
                    println(progress)
                    progressLiveData.postValue(progress)
                    // Exact comparison: a final value such as 99.9 never reveals the confirm
                    // button. whenResumed defers the change until the dialog is resumed.
                    if (progress == 100.toDouble()) {
                        dialogFragment?.lifecycle?.whenResumed {
                            dialogFragment!!.dialog?.let {
                                it.findViewById<View>(R.id.confirm_button)
                                    ?.apply {
                                        visibility = View.VISIBLE
                                        setOnClickListener {
                                            // Clearing the field opens next()'s gate; posting
                                            // through the handler runs next() after the click
                                            // handler returns.
                                            dialogFragment = null
                                            handler.post {
                                                next()
                                            }
                                        }
                                    }
                            }
                            // Requests a relayout, since the confirm button changed from GONE to
                            // VISIBLE.
                            dialogFragment!!.dialog?.window?.decorView?.requestLayout()
                        }
                    }
                }
            }
        } else handler.postDelayed({ next() }, 2000)
    }
}
