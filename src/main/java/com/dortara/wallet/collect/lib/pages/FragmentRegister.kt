/*
 * A registration screen in which the user types or scans a twelve-letter code, shown as three
 * boxes of four characters each. A text watcher on the edit view refills three shared builders on
 * every edit, and next() validates the typed text and then sends the builders joined with hyphens
 * to authenticateDevice. Setup happens in onAttach, which inflates the binding and calls onCreate
 * once the host activity is created. onCreate registers the scan and permission launchers and
 * wires the clicks. A successful authentication restarts the task at the application's home class.
 */
package com.dortara.wallet.collect.lib.pages

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenCreated

import cc.cloudist.acplibrary.ACProgressConstant
import cc.cloudist.acplibrary.ACProgressFlower

import com.dortara.android_base.R
import com.dortara.android_base.databinding.FragmentRegisterBinding
import com.dortara.wallet.collect.lib.BaseApp
import com.google.android.material.snackbar.Snackbar

import java.util.Locale

import kotlin.math.ceil

import kotlinx.coroutines.launch

class FragmentRegister: InitialFragment() {
    private lateinit var pubKeyScanCaller: ActivityResultLauncher<Intent>
    private lateinit var cameraPermissionLauncher: ActivityResultLauncher<String>
    /**
     * Inflated in onAttach rather than from the inflater passed to onCreateView, which just
     * returns its root.
     */
    lateinit var registerBinding: FragmentRegisterBinding
    /**
     * One builder per displayed group, each holding up to four characters; afterTextChanged
     * refills them and next() reads them to build the code it sends.
     */
    private val stringBuilders = arrayListOf(StringBuilder(), StringBuilder(), StringBuilder())
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return registerBinding.root
    }

    override fun next(): Boolean {
        val regCodeEditView = registerBinding.regCodeEditView
        // Uppercasing first lets lowercase input pass the letters-only pattern below.
        val regStr = regCodeEditView.text.toString().uppercase(Locale.ROOT)
        when {
            regStr.isEmpty() -> {
                Snackbar.make(registerBinding.root, R.string.toast_input_reg_code, Snackbar.LENGTH_SHORT).show()
                return false
            }
            "[A-Z]{12}".toRegex().matches(regStr).not() -> {
                Snackbar.make(registerBinding.root, R.string.reg_code_error, Snackbar.LENGTH_SHORT).show()
                return false
            }
            else -> {
                // The spinner stays up until one of the two callbacks dismisses it.
                val progressBar = ACProgressFlower.Builder(activity)
                        .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                        .themeColor(Color.WHITE)
                        .fadeColor(Color.DKGRAY).build()
                progressBar.show()

                // For input "abcdefghijkl" this gives "abcd-efgh-ijkl", which is uppercased to
                // "ABCD-EFGH-IJKL" on the next line.
                val regStrFmt = "${stringBuilders[0]}-${stringBuilders[1]}-${stringBuilders[2]}"
                (activity?.application as BaseApp?)?.getWalletApplication?.authenticateDevice(regStrFmt.uppercase(Locale.ROOT),
                        {
                            progressBar.dismiss()
                            val intent = Intent(activity,
                                    (activity?.application as BaseApp?)?.homeClass).apply {
                                // Clearing the task makes the home activity the root of a fresh
                                // task; finishAffinity then also finishes this activity and those
                                // below it that share its affinity.
                                this.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                this.putExtra("newClientFloatingWidget", true)
                            }
                            startActivity(intent)
                            activity?.finishAffinity()
                        },
                        {
                            progressBar.dismiss()
                            Snackbar.make(
                                    registerBinding.root,
                                    getString(R.string.aoth_failed, it),
                                    Snackbar.LENGTH_SHORT
                            ).show()
                        })
                // Also returned on the valid path, since moving on happens in the success callback
                // rather than through the return value.
                return false
            }
        }
    }

    override fun stepName(): Int = R.string.type_reg_code
    override fun btnText(): Int = R.string.confirmed

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val appCompatActivity = context as AppCompatActivity
        // Runs once the activity reaches CREATED, without blocking the main thread: during attach
        // when it already is, else at its ON_CREATE. The binding and the result launchers are so
        // set up before this fragment goes past CREATED, which registerForActivityResult requires.
        appCompatActivity.lifecycleScope.launch {
            appCompatActivity.lifecycle.whenCreated {
                registerBinding = FragmentRegisterBinding.inflate(appCompatActivity.layoutInflater)
                // Throws if the host layout has no skipBtn.
                requireActivity().findViewById<View>(R.id.skipBtn)!!.visibility = View.GONE
                onCreate()
            }
        }
    }

    fun onCreate() {
        pubKeyScanCaller = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val scanContent = result.data?.getStringExtra("SCAN_RESULT")
            // Hyphens are stripped so a scanned "ABCD-EFGH-IJKL" fits the twelve-letter pattern;
            // setText then fires the watcher, which refills the boxes.
            if (scanContent.isNullOrEmpty().not()) {
                registerBinding.regCodeEditView.setText(scanContent!!.replace("-", ""))
            }
        }

        cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                pubKeyScanCaller.launch(Intent(activity, QrcodeScanActivity::class.java))
            }
        }

        val regCodeEditView = registerBinding.regCodeEditView
        regCodeEditView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Any edit clears a shown error.
                registerBinding.regCodeEditView.error = null
                stringBuilders.forEach {
                    it.delete(0, it.length)
                }
                // Split the code into groups of four characters
                s.toString().take(12).forEachIndexed { index, c ->
                    val aIdx = ceil((index.plus(1).toDouble())/4).toInt()
                    stringBuilders[aIdx - 1].append(c)
                }
                // The boxes always show uppercase, whatever case was typed.
                if (stringBuilders.size >= 1) registerBinding.area1.text = stringBuilders[0].toString().uppercase(Locale.ROOT)
                if (stringBuilders.size >= 2) registerBinding.area2.text = stringBuilders[1].toString().uppercase(Locale.ROOT)
                if (stringBuilders.size >= 3) registerBinding.area3.text = stringBuilders[2].toString().uppercase(Locale.ROOT)
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        // The boxes are not editable themselves, so tapping any of them focuses the edit view and
        // asks for the keyboard.
        registerBinding.area1.setOnClickListener { showSoftKeyboard(regCodeEditView) }
        registerBinding.area2.setOnClickListener { showSoftKeyboard(regCodeEditView) }
        registerBinding.area3.setOnClickListener { showSoftKeyboard(regCodeEditView) }
        registerBinding.qrScanner.setOnClickListener {
            when {
                // The scanner opens directly if camera access is already granted; otherwise the
                // permission request path opens it after a grant.
                ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED -> {
                    pubKeyScanCaller.launch(Intent(activity, QrcodeScanActivity::class.java))
                }
                else -> {
                    cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
                }
            }
        }

        // Puts the cursor after any existing text so that typing appends to it.
        regCodeEditView.setSelection(regCodeEditView.text.toString().length)
    }

    private fun showSoftKeyboard(view: View) {
        // The keyboard is requested only when the view actually took focus, since showSoftInput
        // targets the focused view.
        if (view.requestFocus()) {
            val imm: InputMethodManager? = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun onBackPressed(): Boolean = true
}
