/*
 * Shows a QR code built from codeStr and verifies a six-character Google code that the user types
 * in. onAttach inflates the view binding once the host activity is created and draws the QR code,
 * so onCreateView can return that binding's root. When next() is called, the input is
 * length-checked and then passed to the wallet application. On success it clears the salt and
 * returns true; on failure it shows a snackbar and returns false.
 */
package com.dortara.wallet.collect.lib.pages

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenCreated
import androidx.lifecycle.whenResumed
import com.dortara.android_base.R
import com.dortara.android_base.databinding.FragmentCheckGoogleCodeBinding
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.common.QrCodeUtils
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch

/**
 * 验证 Google Code
 */
class FragmentCheckGoogleCode : InitialFragment() {

    lateinit var viewBinding: FragmentCheckGoogleCodeBinding

    /**
     * The QR image is drawn from this value once, when onAttach creates the binding, so it must be
     * set before that point; later changes are not redrawn.
     */
    var codeStr = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The lateinit viewBinding throws here if onAttach's whenCreated block has not run yet.
        return viewBinding.root
    }

    override fun next(): Boolean {
        val code = viewBinding.inputGoogleCodeView.text.toString()
        // Only the length is checked here, so any six characters, such as "12a4b6", go on to the
        // wallet check.
        if (code.length != 6) {
            Snackbar.make(
                viewBinding.root,
                R.string.google_code_format_error,
                Snackbar.LENGTH_SHORT
            ).show()
            return false
        }
        // If the activity, the application or the wallet application is null, the let block is
        // skipped and the error snackbar below is shown.
        val baseApp = activity?.application as BaseApp?
        baseApp?.getWalletApplication?.let {
            if (it.checkGoogleCode(code, "")) {
                it.setSalt("")
                return true
            }
        }
        Snackbar.make(
            viewBinding.root,
            R.string.google_code_error,
            Snackbar.LENGTH_SHORT
        ).show()
        return false
    }

    override fun stepName() = R.string.bind_google_code1

    override fun btnText() = R.string.validate

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = context as AppCompatActivity
        activity.lifecycleScope.launch {
            with(activity.lifecycle) {
                whenCreated {
                    viewBinding = FragmentCheckGoogleCodeBinding.inflate(activity.layoutInflater)
                    showQrCodeBitmap()
                }
                whenResumed { requireActivity().findViewById<View>(R.id.skipBtn)!!.visibility = View.GONE }
            }
        }
    }

    private fun showQrCodeBitmap() {
        val bitmap = QrCodeUtils.createQRCodeBitmap(codeStr, 200, 200, "UTF-8", "H", "0", Color.BLACK, Color.WHITE)
        viewBinding.imageView.setImageBitmap(bitmap)
    }

}
