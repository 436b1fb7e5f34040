/*
 * Lets the user replace the wallet password. The old password is checked against the wallet
 * application, and only then is the change applied. While the new password is typed, the rule
 * hints tick on and off, and the confirm field's error clears once the two entries match. After a
 * successful change, reAuthFingerPrint decides whether biometric unlock has to be set up again
 * before the screen closes. The CAN_BACK extra, which jump sets, controls both the back arrow and
 * whether the back key works.
 */
package com.dortara.wallet.collect.lib.pages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.biometric.BiometricPrompt
import cc.cloudist.acplibrary.ACProgressConstant
import cc.cloudist.acplibrary.ACProgressFlower
import com.dortara.android_base.databinding.ActivityChangePasswordBinding
import com.dortara.common.utils.CoroutineUtils
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.common.Utils
import com.dortara.wallet.collect.lib.common.biocrypto.AuthCallBack
import com.dortara.wallet.collect.lib.common.biocrypto.BiometricPromptUtils
import com.dortara.wallet.collect.lib.common.biocrypto.CryptographyManager
import com.dortara.wallet.collect.lib.common.toast
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChangePasswordActivity : BaseActivity() {

    /**
     * Inflated on first access, which happens in setContentView in onCreate. Every listener below
     * reads the input fields through this same binding.
     */
    private val passwordChangeBinding: ActivityChangePasswordBinding by lazy {
        ActivityChangePasswordBinding.inflate(layoutInflater)
    }

    public override fun needCheckLock() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(passwordChangeBinding.root)
        setTitle(getString(com.dortara.android_base.R.string.change_pwd))
        // Without the extra, no back arrow is set, and onBackPressed also ignores the back key.
        if (intent.getBooleanExtra(CAN_BACK, false)) setBack()

        passwordChangeBinding.newPwdEditView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val password = s.toString()
                // Regex matching here must cover the whole text, so each Utils pattern has to
                // describe the full password, not just one character somewhere in it.
                passwordChangeBinding.tipsViewLowerCase.isChecked =
                    password.matches(Regex(Utils.REG_LOWERCASE))
                // The range includes both ends, so passwords of 8 or 18 characters tick this hint
                // and passwords of 7 or 19 do not.
                passwordChangeBinding.tipsViewMinLengh.isChecked = password.length in 8..18
                passwordChangeBinding.tipsViewNumber.isChecked =
                    password.matches(Regex(Utils.REG_NUMBER))
                passwordChangeBinding.tipsViewUpperCase.isChecked =
                    password.matches(Regex(Utils.REG_UPPERCASE))
            }

        })
        passwordChangeBinding.newPwdConfirmEditView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // This only ever clears the error and nothing on this screen sets one. A mismatch
                // is reported by a snackbar when the button is pressed.
                if (s.toString() == passwordChangeBinding.newPwdEditView.text.toString()) {
                    passwordChangeBinding.newPwdConfirmEditView.error = null
                }
            }

        })
        // The checks run in a fixed order: new-password rule, confirmation match, old password
        // present, old different from new. The first check that fails shows its snackbar and
        // returns. The progress dialog and the wallet calls start only after all four pass.
        passwordChangeBinding.confirmButton.setOnClickListener {
            val newPwd = passwordChangeBinding.newPwdEditView.text.toString()
            // This is the rule that actually gates submission. The tick hints above only display
            // progress and block nothing.
            if (!Utils.checkPassword(newPwd)) {
                Snackbar.make(
                    passwordChangeBinding.root,
                    getString(com.dortara.android_base.R.string.tips_pwd_length_rule),
                    Snackbar.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            if (passwordChangeBinding.newPwdConfirmEditView.text.toString() != passwordChangeBinding.newPwdEditView.text.toString()) {
                Snackbar.make(
                    passwordChangeBinding.root,
                    getString(com.dortara.android_base.R.string.tips_two_pwds_not_same),
                    Snackbar.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            if (passwordChangeBinding.pwdEditView.text.toString().isEmpty()) {
                Snackbar.make(
                    passwordChangeBinding.root,
                    getString(com.dortara.android_base.R.string.type_old_pwd),
                    Snackbar.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            if (passwordChangeBinding.pwdEditView.text.toString() == passwordChangeBinding.newPwdEditView.text.toString()) {
                Snackbar.make(
                    passwordChangeBinding.root,
                    getString(com.dortara.android_base.R.string.tips_new_old_same),
                    Snackbar.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            val dialog = ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build()
            dialog.show()
            // The wallet application is taken before the coroutine starts, and the same instance
            // is used for both the check and the change.
            val walletApplication = (application as BaseApp).getWalletApplication
            CoroutineScope(Dispatchers.Main).launch {
                // The fields are read again when the coroutine runs, so the values used are those
                // present at that moment.
                val pwd = passwordChangeBinding.pwdEditView.text.toString()
                // Only the old-password check runs on this dispatcher. changePassword below runs
                // on the Main dispatcher the scope was created with.
                val checkPassword = withContext(CoroutineUtils.DISPATCHER_DEFAULT) {
                    walletApplication.checkPassword(pwd)
                }
                if (checkPassword) {
                    val success =
                        walletApplication.changePassword(
                            pwd,
                            passwordChangeBinding.newPwdEditView.text.toString(),
                        )
                    if (success) {
                        // On success no toast is shown here. reAuthFingerPrint shows either the
                        // success toast or the re-authentication notice, then closes the screen.
                        reAuthFingerPrint()
                    } else {
                        Snackbar.make(
                            passwordChangeBinding.root,
                            getString(com.dortara.android_base.R.string.change_pwd_failed),
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    runOnUiThread {
                        Snackbar.make(
                            passwordChangeBinding.root,
                            getString(com.dortara.android_base.R.string.wrong_pwd),
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                }
                // The dialog is dismissed after every outcome, including after reAuthFingerPrint
                // has already called finish.
                dialog.dismiss()
            }
        }
    }

    /**
     * If a non-empty stored ciphertext exists, biometric unlock was set up with the old password.
     * The stored wrapper and key are cleared, and the user must authenticate again. The screen
     * finishes on processSuccess or on error; a single failed attempt leaves it open. With no stored
     * ciphertext, it shows the success toast and finishes at once.
     */
    private fun reAuthFingerPrint() {
        // A new manager is created on each call and used for both the read and the clear below.
        val cryptographyManager = CryptographyManager()

        // use the shared preferences and cryptographyManager to retrieve the encrypted cipher and initialization vector (IV)
        val authResult = cryptographyManager.getCiphertextWrapperFromSharedPrefs(
            applicationContext,
            "biometric_prefs",
            Context.MODE_PRIVATE,
            "ciphertext_wrapper"
        )

        // a stored ciphertext means biometric unlock was set up: clear it and authenticate again
        if (authResult?.ciphertext?.isNotEmpty() == true) {
            // The wrapper entry is removed from the preferences directly before
            // clearCiphertextWrapper is given the same file name and key.
            getSharedPreferences(
                "biometric_prefs",
                Context.MODE_PRIVATE
            ).edit()
                .remove("ciphertext_wrapper")
                .apply()
            // use the secret key name defined earlier
            cryptographyManager.clearCiphertextWrapper(
                getString(com.dortara.android_base.R.string.secret_key_name),
                applicationContext,
                "biometric_prefs",
                Context.MODE_PRIVATE,
                "ciphertext_wrapper"
            )
            val reAuth = getString(com.dortara.android_base.R.string.change_pwd_reauth_bio)
            // The notice is shown before the biometric prompt opens, so the user sees why the
            // prompt appears.
            reAuth.toast(this)
            BiometricPromptUtils.showBiometricPromptForOpen(
                cryptographyManager,
                this,
                object : AuthCallBack {
                    override fun processSuccess() {
                        finish()
                    }

                    override fun onAuthenticationError() {
                        finish()
                    }

                    override fun onAuthenticationFailed() {
                    }
                })
            return
        }
        // Both a missing wrapper and a wrapper with an empty ciphertext end up here.
        getString(com.dortara.android_base.R.string.change_pwd_success).toast(this)
        finish()
    }

    private fun decryptServerTokenFromStorage(authResult: BiometricPrompt.AuthenticationResult) {
    }

    /**
     * Without CAN_BACK the back key is swallowed, so the screen closes only through the change
     * flow.
     */
    override fun onBackPressed() {
        if (intent.getBooleanExtra(CAN_BACK, false)) super.onBackPressed()
    }

    companion object {
        const val CAN_BACK = "canBack"

        /**
         * canBack defaults to false, which opens the screen with no back arrow and with the back
         * key disabled.
         */
        fun jump(context: Activity, canBack: Boolean = false) {
            val intent = Intent(context, ChangePasswordActivity::class.java)
            intent.putExtra(CAN_BACK, canBack)
            context.startActivity(intent)
        }
    }
}
