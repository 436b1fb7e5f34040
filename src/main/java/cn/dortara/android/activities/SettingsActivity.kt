/*
 * Hosts the settings screen. The activity sets its layout, back button and title, then adds one
 * settings fragment on first creation. The fragment inflates its binding and reads two boolean
 * preferences into switches once it is resumed. Each switch change is written straight back to the
 * default shared preferences. Other rows open the password and log screens, hand the overlay and
 * biometric views to the base fragment, and show tap-to-dismiss info popups anchored to tip icons.
 */
package cn.dortara.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import cn.dortara.android.R
import cn.dortara.android.databinding.FragmentSettingBinding
import cn.dortara.android.databinding.SettingsActivityBinding

import com.dortara.android_base.databinding.DialogInfomationBinding
import com.dortara.wallet.collect.lib.common.Utils
import com.dortara.wallet.collect.lib.pages.BaseActivity
import com.dortara.wallet.collect.lib.pages.BaseSettingFragment
import com.dortara.wallet.collect.lib.pages.ChangePasswordActivity
import com.dortara.wallet.collect.lib.pages.LogActivity

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = SettingsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setBack()
        setTitle(getString(R.string.setting))
        // On recreation the fragment manager restores the existing fragment itself, so adding
        // another here would stack a second copy.
        if (savedInstanceState != null) {
            return
        }

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.settings, SettingsFragment())
            .commit()
    }

    class SettingsFragment : BaseSettingFragment() {

        /**
         * Holds whichever binding was assigned last; the view returned from onCreateView and every
         * listener set in initView use that same instance.
         */
        lateinit var fragmentSetBinding: FragmentSettingBinding



        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            fragmentSetBinding = FragmentSettingBinding.inflate(layoutInflater, null, false)
            val context = inflater.context
            initView(context)

            return fragmentSetBinding.root
        }

        fun initView(context: Context) {
            val pref =  PreferenceManager.getDefaultSharedPreferences(context)
            // Runs only once the fragment reaches RESUMED, after the listeners below are attached,
            // so setting isChecked fires them and rewrites the value just read. Missing keys
            // default to false.
            lifecycleScope.launchWhenResumed {
                val uploadLog = pref.getBoolean(getString(R.string.sp_key_upload_log), false)
                val disconnectWhenNetChange = pref.getBoolean(getString(R.string.sp_key_disconnect_when_net_change), false)
                fragmentSetBinding.allowSubmitRunningLog.isChecked =  uploadLog
                fragmentSetBinding.disconnectWhenNetworkChange.isChecked = disconnectWhenNetChange
            }

            // Replaces the binding assigned in onCreateView; the coroutine above reads the field
            // only on resume, so it sets the switches on this instance, whose root is the view
            // returned.
            fragmentSetBinding = FragmentSettingBinding.inflate(layoutInflater, null, false)
            val setFragment = this
            fragmentSetBinding.changePwd.setOnClickListener {
                activity?.let {
                    ChangePasswordActivity.jump(it, true)
                }
            }

            fragmentSetBinding.runningLog.setOnClickListener {
                activity?.let {
                    val intent = Intent(it,LogActivity::class.java)
                    startActivity(intent)
                }
            }

            val overlayWindow = fragmentSetBinding.showWindowOverlayChange
            val overlayWindowTips = fragmentSetBinding.showWindowOverlayTips
            // How these two rows behave is left to the base fragment's setShowOverlayWindow and
            // setBioAuth; only the views are passed here.
            setShowOverlayWindow(overlayWindow, overlayWindowTips)

            val bioLogin = fragmentSetBinding.bioLogin
            val reportLogLine= fragmentSetBinding.lineReportLog
            setBioAuth(bioLogin, reportLogLine)

            // Each toggle persists at once through apply(), which writes asynchronously, under the
            // same key that the resume coroutine reads.
            fragmentSetBinding.disconnectWhenNetworkChange.setOnCheckedChangeListener { buttonView, isChecked ->
                pref.edit().putBoolean(getString(R.string.sp_key_disconnect_when_net_change),isChecked).apply()
            }
            fragmentSetBinding.allowSubmitRunningLog.setOnCheckedChangeListener { buttonView, isChecked ->
                pref.edit().putBoolean(getString(R.string.sp_key_upload_log),isChecked).apply()
            }

            fragmentSetBinding.disconnectWhenNetworkChangeTips.setOnClickListener {
                val binder = DialogInfomationBinding.inflate(setFragment.layoutInflater)
                val w = Utils.dip2px(context, 150.0f)
                val offset = Utils.dip2px(context,25.0f)
                // Width is 150 dp converted through Utils.dip2px and height wraps the text;
                // focusable true lets the popup take focus so the back key dismisses it.
                val pop = PopupWindow(binder.root, w, WindowManager.LayoutParams.WRAP_CONTENT, true)
                binder.root.setOnClickListener {
                    pop.dismiss()
                }
                binder.warningTips.setText(R.string.network_monitoring_tips)
                // Appears below the tip icon, shifted right by offset and up by the same amount,
                // that is 25 dp right and 25 dp up from the icon's bottom-left corner.
                pop.showAsDropDown( it, offset, -offset)
            }

            // Same popup as the network tip above, differing only in its text.
            fragmentSetBinding.allowSubmitRunningLogTips.setOnClickListener {
                val binder = DialogInfomationBinding.inflate(setFragment.layoutInflater)
                val w = Utils.dip2px(context, 150.0f)
                val offset = Utils.dip2px(context,25.0f)
                val pop = PopupWindow(binder.root, w, WindowManager.LayoutParams.WRAP_CONTENT, true)
                binder.root.setOnClickListener {
                    pop.dismiss()
                }
                binder.warningTips.setText(R.string.log_repot_tips)
                pop.showAsDropDown( it, offset, -offset)
            }
        }

    }
}
