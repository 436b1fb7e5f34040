/*
 * Shows the result of decoding a wallet file and then either saves the decoded report or hands
 * over the error report, depending on the "success" argument. The arguments bundle is the only
 * input: showResult fills the screen from "file" and "success", and next() reads "report",
 * "errorReport" and "sumCount". On success, next() shows a blocking progress pie while
 * walletImporter saves the report, and the host activity then finishes with a result. On failure,
 * next() copies the error report into the app's external Downloads folder and offers to open or
 * send it. viewBinding is created from a coroutine started in onAttach, and onCreateView only
 * returns its root.
 */
package com.dortara.wallet.collect.lib.pages

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenCreated

import cc.cloudist.acplibrary.ACProgressPie

import com.dortara.android_base.R
import com.dortara.android_base.databinding.DialogDownloadCompleteBinding
import com.dortara.android_base.databinding.FragmentDecodeWalletBinding
import com.dortara.common.services.SaveCallback
import com.dortara.common.utils.CoroutineUtils
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.common.Utils
import com.dortara.wallet.collect.lib.common.toast

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 展示钱包文件解析结果
 */
class FragmentDecodeWalletResult : InitialFragment() {

    /**
     * Assigned only inside the coroutine started in onAttach; any read before that assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: FragmentDecodeWalletBinding
    /**
     * Wall-clock time in milliseconds of the last back press that showed the exit toast, with 0
     * before any press.
     */
    private var lastBackTime = 0L
    private var sumCount = 0

    override fun showNext() = true

    override fun next(): Boolean {
        val text = arguments?.getString("report")
        val errorText = arguments?.getString("errorReport")
        // Falls back to 0 when the key is absent or arguments is null.
        sumCount = arguments?.getInt("sumCount", 0)?:0
        if (arguments?.getBoolean("success") == true) {
            text?.let {
                saveAddressData(it)
            }
        } else {
            // The copy goes to the app-specific external Downloads directory, so no storage
            // permission is involved.
            val dir = context?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            errorText?.let {
                val errFile = File(it)
                // copyTo is called with overwrite set to true, so a report with the same name from
                // an earlier run is replaced.
                val dstFile = File(dir, errFile.name)
                errFile.copyTo(dstFile, true)
                // 提示下载成功的对话框
                activity?.let {
                    val dialogBinding = DialogDownloadCompleteBinding.inflate(it.layoutInflater)
                    val dialog = AlertDialog.Builder(requireContext())
                        .setView(dialogBinding.root)
                        .create()
                    dialogBinding.warningTips.setText(R.string.download_complete)
                    dialogBinding.openBtn.setOnClickListener { v ->
                        dialog.dismiss()
                        // Both dialog buttons act on errFile, the source path, not on the copy in
                        // Downloads.
                        Utils.openFileAsCsv(errFile, requireActivity())
                    }
                    dialogBinding.sendBtn.setOnClickListener { v ->
                        dialog.dismiss()
                        Utils.sendFile(errFile, requireActivity())
                    }
                    dialogBinding.closeView.setOnClickListener {
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            }
        }
        return true
    }

    /**
     * 保存地址数据
     */
    private fun saveAddressData(reportFile: String) {

        // Non-cancelable, so the user cannot dismiss it while the save runs; it is closed only
        // from finish.
        val pie = ACProgressPie.Builder(requireContext())
            .ringColor(Color.WHITE)
            .pieColor(Color.WHITE)
            .updateType(201)
            .build()
        pie.setCancelable(false)
        pie.show()
        val app = context?.applicationContext as BaseApp
        // The callbacks may arrive off the main thread, which is why every pie update below is
        // wrapped in runOnUiThread.
        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            app.getWalletApplication.walletImporter?.save(File(reportFile), object : SaveCallback {
                override fun onProcessing(progress: Float) {
                    activity?.runOnUiThread {
                        // Progress is passed through unchanged to the pie.
                        pie.setPiePercentage(progress)
                    }
                }

                // Leaves with RESULT_OK only when withError is false, otherwise with RESULT_CANCELED.
                // Only the dismissal is posted to the UI thread.
                override fun finish(withError: Boolean, sumCount: Int, validationCount: Int) {
                    activity?.runOnUiThread {
                        pie.dismiss()
                    }
                    if (withError) {
                        activity?.setResult(Activity.RESULT_CANCELED)
                        activity?.finish()
                    } else {
                        toBindWallet()
                    }
                }
            })
        }
    }


    /**
     * Marks the import as successful for the calling activity and closes it.
     */
    internal fun toBindWallet() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    override fun stepName() = R.string.decode_wallet_file

    /**
     * A false or missing "success" argument both switch the button to the download-report label.
     */
    override fun btnText() = if (arguments?.getBoolean("success") != true) {
        R.string.download_report
    } else {
        super.btnText()
    }

    /**
     * 再按一次 退出导入钱包
     * @return true 已处理返回事件
     */
    override fun onBackPressed(): Boolean {
        // Example: a press at time T shows the toast and stores T; a press at T+1500 finishes the
        // activity, while one at T+2500 shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackTime > 2000L) {
            context?.let {
                getString(R.string.one_more_to_exit_import).toast(it)
            }
            lastBackTime = System.currentTimeMillis()
        } else {
            activity?.finish()
        }
        // Always reports the event as handled, so the host never applies its own back behaviour.
        return true
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return viewBinding.root
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not an AppCompatActivity.
        val c: AppCompatActivity = (context as AppCompatActivity)
        // Runs once the host activity reaches CREATED, without blocking the main thread, so
        // viewBinding exists before onCreateView returns its root. It must stay before onCreateView,
        // which reads the lateinit property.
        c.lifecycleScope.launch {
            c.lifecycle.whenCreated {
                viewBinding =
                    FragmentDecodeWalletBinding.inflate(layoutInflater)
                showResult()
                setHasOptionsMenu(true)
            }
        }
    }

    /**
     * Fills the static result screen: it hides the spinner, shows the result image and the file
     * name, and picks success or failure texts.
     */
    fun showResult() {
        val file = arguments?.getString("file")
        val report = arguments?.getString("errorReport")
        // A missing "success" key yields false, so it takes the failure branch.
        val success = arguments?.getBoolean("success")
        viewBinding.decodeProgressBar.visibility = View.INVISIBLE
        viewBinding.compelteView.visibility = View.VISIBLE
        viewBinding.fileNameView.text = file
        if (success == true) {
            viewBinding.compelteView.setImageResource(R.drawable.bg_decode_complete)
            val app = (activity?.application as BaseApp?)?.getWalletApplication
            // Registered users get text pointing to address management; everyone else gets the
            // plain success message.
            if ((app?.isRegistered == true)) {
                viewBinding.tipsView.text = getString(R.string.decode_success_to_address_manage)
            } else {
                viewBinding.tipsView.setText(R.string.decode_success)
            }
            viewBinding.progressView.setText(R.string.complete)
        } else {
            viewBinding.compelteView.setImageResource(R.drawable.bg_decode_failed)
            viewBinding.tipsView.setText(R.string.decode_failed)
            viewBinding.progressView.setText(R.string.failed)
        }
    }
}
