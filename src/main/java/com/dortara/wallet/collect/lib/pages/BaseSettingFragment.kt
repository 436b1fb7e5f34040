/*
 * Backs a settings screen by wiring its rows: the language row is bound automatically once the
 * view exists, and subclasses call setBioAuth, setShowOverlayWindow and setRunningLogBtn with
 * their own views. The biometric switch takes its state from a ciphertext that CryptographyManager
 * keeps in "biometric_prefs". The overlay switch combines the system overlay permission with the
 * default SharedPreferences key "show_window_overlay". setShowOverlayWindow stores the result
 * launcher that its permission dialog later uses, so that dialog depends on the method having run
 * first.
 */
package com.dortara.wallet.collect.lib.pages

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.fragment.app.Fragment
import androidx.lifecycle.whenCreated
import com.dortara.android_base.R
import com.dortara.android_base.databinding.DialogInfomationBinding
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.common.FingerprintUtil
import com.dortara.wallet.collect.lib.common.MultiLanguageUtils
import com.dortara.wallet.collect.lib.common.Utils
import com.dortara.wallet.collect.lib.common.biocrypto.AuthCallBack
import com.dortara.wallet.collect.lib.common.biocrypto.BiometricPromptUtils
import com.dortara.wallet.collect.lib.common.biocrypto.CryptographyManager
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

open class BaseSettingFragment : Fragment() {

    /**
     * Assigned only in setShowOverlayWindow. Launching it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var overlayWindowPermissionCheck: ActivityResultLauncher<Intent>

    /**
     * The layout must contain R.id.languageView, or the !! throws. Its parent view is passed on as
     * the clickable language row.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        runBlocking {
            lifecycle.whenCreated {
                val languageLayout = view.findViewById<View>(R.id.languageView)!!.parent as View
                setLanguage(languageLayout)
            }
        }
    }

    /**
     * The switch is hidden together with its divider when strong biometrics cannot work on the
     * device at all, but the click listener below is still attached. The checked state means a
     * non-empty ciphertext is currently stored.
     */
    fun setBioAuth(switcher: SwitchCompat, devider: View) {

        val biometricManager = BiometricManager.from(requireActivity().applicationContext)
        when (biometricManager.canAuthenticate(BIOMETRIC_STRONG)) {
            BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED,
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE,
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE,
            BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> {
                switcher.visibility = View.GONE
                devider.visibility = View.GONE
            }
        }

        val cryptographyManager = CryptographyManager()
        val encryptedInfo = cryptographyManager.getCiphertextWrapperFromSharedPrefs(requireActivity().applicationContext,
            "biometric_prefs",
            0, "ciphertext_wrapper")
        val openPrivacyMask = encryptedInfo?.ciphertext!= null && encryptedInfo.ciphertext.isNotEmpty()
        switcher.isChecked = openPrivacyMask

        switcher.setOnClickListener {
            // The click has already toggled the switch, so negating it recovers the state before
            // the tap. For example, tapping a checked switch leaves isChecked false, so oldValue
            // is true and the clear prompt is shown.
            val oldValue = !switcher.isChecked
            if(oldValue) {
                // The switch is set to the new state only after authentication succeeds. On an
                // error or failed attempt it goes back to oldValue.
                BiometricPromptUtils.showBiometricPromptForClear(
                    cryptographyManager,
                    requireActivity(),
                    object : AuthCallBack {
                        override fun processSuccess() {
                            switcher.isChecked = !oldValue
                        }

                        override fun onAuthenticationError() {
                            switcher.isChecked = oldValue
                        }

                        override fun onAuthenticationFailed() {
                            switcher.isChecked = oldValue
                        }
                    })
            } else {
                // When enabling, any stored wrapper is cleared first, using the key alias from
                // R.string.secret_key_name, before a fresh one is created through the open prompt.
                activity?.applicationContext?.also {
                    cryptographyManager.clearCiphertextWrapper(getString(R.string.secret_key_name), it,
                        "biometric_prefs",
                        0, "ciphertext_wrapper")
                }

                when(BiometricManager.from(requireActivity().applicationContext).canAuthenticate(BIOMETRIC_STRONG)) {
                    // With hardware present but no biometrics enrolled, the switch is forced off.
                    // A snackbar action then sends the user to enroll a fingerprint.
                    BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                        val snackbar = Snackbar.make(switcher, getString(R.string.add_fingerprint), Snackbar.LENGTH_LONG)
                        snackbar.setAction(R.string.confirmed) {
                            FingerprintUtil.startFingerprint(requireContext())
                        }
                        snackbar.show()
                        switcher.isChecked = false
                    }
                    else -> {
                        BiometricPromptUtils.showBiometricPromptForOpen(
                            cryptographyManager,
                            requireActivity(),
                            object : AuthCallBack {
                                override fun processSuccess() {
                                    switcher.isChecked = !oldValue
                                }

                                override fun onAuthenticationError() {
                                    switcher.isChecked = oldValue
                                }

                                override fun onAuthenticationFailed() {
                                    switcher.isChecked = oldValue
                                }
                            })
                    }
                }
            }
        }
    }

    fun setShowOverlayWindow(switcher: SwitchCompat, tipsView: View) {

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Runs after the user returns from the system overlay settings. After 500 ms it re-reads
        // the real permission, then updates both the switch and the stored preference to match.
        overlayWindowPermissionCheck = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            switcher.postDelayed({
                val hasPermission = Settings.canDrawOverlays(requireContext())
                switcher.isChecked = hasPermission
                sharedPreferences?.edit()?.putBoolean("show_window_overlay", hasPermission)?.apply()
            }, 500)
        }

        // With the permission granted, the stored value defaults to true; without it, the default
        // is false. For example, on a fresh install with the permission already granted, nothing
        // is stored yet, so the switch shows checked.
        switcher.isChecked = if (Settings.canDrawOverlays(requireContext()))
            sharedPreferences.getBoolean("show_window_overlay", true) else sharedPreferences.getBoolean("show_window_overlay", false)

        switcher.setOnClickListener {
            val checked = switcher.isChecked

            // checked already holds the new state. Turning it on without the permission writes
            // nothing here; the stored value is updated only in the launcher callback above.
            if(checked) {
                // Check for permission
                if (!Settings.canDrawOverlays(requireContext())) {
                    context?.also {
                        // The dialog cannot be cancelled, so the user must choose. Set-permission
                        // opens the overlay settings page for this package, and cancel turns the
                        // switch back off.
                        AlertDialog.Builder(it, android.R.style.Theme_DeviceDefault_Light_Dialog)
                            .setMessage(R.string.no_floating_widget_permission)
                            .setPositiveButton(R.string.set_permission) { _, _ ->
                                overlayWindowPermissionCheck.launch(
                                    Intent(
                                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + activity?.packageName)
                                    )
                                )
                            }
                            .setNegativeButton(R.string.cancel) { _, _ ->
                                switcher.isChecked = false
                            }
                            .setCancelable(false)
                            .create()
                            .show()
                    }
                } else {
                    sharedPreferences?.edit()?.putBoolean("show_window_overlay", checked)?.apply()
                }
            }else{
                // Turning the switch off is stored at once and needs no permission check.
                sharedPreferences?.edit()?.putBoolean("show_window_overlay", checked)?.apply()
            }
        }
        // Shows the overlay tip in a focusable popup 150 dp wide. It is shifted 25 dp right and 25
        // dp up from the spot just below tipsView. Tapping the popup dismisses it.
        tipsView.setOnClickListener {
            context?.also {
                val binding = DialogInfomationBinding.inflate(layoutInflater)
                val width = Utils.dip2px(it, 150f)
                val offset = Utils.dip2px(it, 25f)
                val layout = PopupWindow(binding.root, width, ViewGroup.LayoutParams.WRAP_CONTENT, true)

                binding.root.setOnClickListener {
                    layout.dismiss()
                }

                binding.warningTips.setText(R.string.tips_window_overlay)

                layout.showAsDropDown(tipsView, offset, -offset)
            }
        }
    }

    /**
     * Each tap opens LogActivity, and only while the fragment is attached to an activity.
     */
    fun setRunningLogBtn(view: View) {
        view.setOnClickListener {
            activity?.also {
                val intent = Intent(it, LogActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * The label shows the entry of R.array.language at the index returned by MultiLanguageUtils.
     * For this to work, that index and the dialog's `which` must follow the array's order.
     */
    fun setLanguage(languageLayout: View) {
        context?.also {
            val languageArray = resources.getStringArray(R.array.language)
            val languageView = languageLayout.findViewById<TextView>(R.id.languageView)!!
            languageView.text = languageArray[MultiLanguageUtils.getLanguageIndex(it)]
            languageLayout.setOnClickListener { _ ->
                AlertDialog.Builder(it)
                    .setItems(R.array.language) { _, which ->
                        MultiLanguageUtils.changeLanguage(it, which)
                        // Applies the new language and updates the label, then waits 100 ms. It
                        // then restarts the app's home activity in a new, cleared task and
                        // finishes the current activity. This requires the application to be a
                        // BaseApp and the context to be an Activity, or the casts throw.
                        runBlocking {
                            languageView.text = resources.getStringArray(R.array.language)[which]
                            delay(100)
                            val activity = it.applicationContext as BaseApp
                            val intent = Intent(it, activity.homeClass)
                            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            startActivity(intent)
                            (it as Activity).finish()
                        }
                    }
                    .create()
                    .show()
            }
        }
    }
}
