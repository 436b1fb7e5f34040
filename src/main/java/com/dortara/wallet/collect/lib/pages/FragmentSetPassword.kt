/*
 * Holds one password-setup step of the initial flow. The layout is inflated and wired up in
 * onAttach once the host activity reaches CREATED, and onCreateView only returns that root. While
 * the user types, a text watcher updates four rule indicators. When the flow calls next(), the
 * password goes through Utils.checkPassword and is then compared with the confirmation field, and
 * registration on the wallet application starts only after both checks pass.
 */
package com.dortara.wallet.collect.lib.pages

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenCreated

import com.dortara.android_base.R
import com.dortara.android_base.databinding.FragmentSetPwdBinding
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.common.Utils
import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.launch

class FragmentSetPassword : InitialFragment() {

    /**
     * Assigned only inside the coroutine launched from onAttach; reading it before that coroutine
     * has run throws UninitializedPropertyAccessException.
     */
    lateinit var passwordBinding: FragmentSetPwdBinding

    /**
     * Inflates nothing itself and returns the root built in onAttach, so passwordBinding must
     * already be set when the view is requested.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = passwordBinding.root
    /**
     * Returns false with a snackbar on the first check that fails, in this order: the password
     * rule check, then an exact string comparison with the confirmation. Both fields are read as
     * plain strings, so a trailing space in only one of them makes them differ.
     */
    override fun next(): Boolean {
        if (!Utils.checkPassword(passwordBinding.pwdEditView.text.toString())) {
            Snackbar.make(
                passwordBinding.root,
                R.string.tips_pwd_length_rule,
                Snackbar.LENGTH_SHORT
            ).show()
            return false
        }
        if (passwordBinding.confirmPwdEditView.text.toString() != passwordBinding.pwdEditView.text.toString()) {
            Snackbar.make(
                passwordBinding.root,
                R.string.tips_two_pwds_not_same,
                Snackbar.LENGTH_SHORT
            ).show()
            return false
        }
        // Because of the safe cast and safe call, registration is silently skipped when the
        // application is not a BaseApp, yet true is still returned.
        val app = activity?.application as? BaseApp
        app?.getWalletApplication?.startRegister()
        return true
    }

    override fun btnText(): Int {
        return R.string.confirmed
    }

    override fun stepName(): Int {
        return R.string.set_device_pwd
    }

    /**
     * Treats the context as the host AppCompatActivity, so attaching to any other kind of activity
     * throws ClassCastException at this cast.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = context as AppCompatActivity
        // Waits, without blocking the main thread, until the host lifecycle is at least CREATED
        // before inflating the binding.
        activity.lifecycleScope.launch {
            activity.lifecycle.whenCreated {
                passwordBinding = FragmentSetPwdBinding.inflate(activity.layoutInflater)
                passwordBinding.pwdEditView.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        text: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        text: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    // Every indicator is recomputed from the whole text on each edit, so deleting
                    // characters can untick them again. Regex.matches needs the entire text to
                    // match the pattern, not just contain a match.
                    override fun afterTextChanged(s: Editable?) {
                        val text = s.toString()
                        passwordBinding.tipsViewLowerCase.isChecked = Utils.REG_LOWERCASE.toRegex().matches(text)
                        val length = text.length
                        // The length rule is inclusive: 8 and 18 characters tick it, 7 or 19 do
                        // not.
                        passwordBinding.tipsViewMinLengh.isChecked = length in 8..18
                        passwordBinding.tipsViewNumber.isChecked = Utils.REG_NUMBER.toRegex().matches(text)
                        passwordBinding.tipsViewUpperCase.isChecked = Utils.REG_UPPERCASE.toRegex().matches(text)
                    }
                })

            }
        }
    }
}
