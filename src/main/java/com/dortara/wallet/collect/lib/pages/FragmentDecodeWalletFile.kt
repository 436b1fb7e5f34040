/*
 * Reads a file Uri from the "data" argument, passes that file to the app's wallet importer, and
 * shows parse progress plus a list of recent row errors. onAttach inflates the binding once the
 * host activity is created and then calls startDecodeFile. The importer then drives a
 * ParseCallback: parseStart sets the count, each parsed entry goes to showErrors, summaryMsg
 * stores the summary flag, and parseFinish fills the result fragment's arguments and advances the
 * activity. errorList, triggerredError and dataCount are shared between the callback, the adapter
 * and the final result. Leaving the screen with back takes two presses within two seconds.
 */
package com.dortara.wallet.collect.lib.pages

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toFile
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenCreated
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortara.android_base.R
import com.dortara.android_base.databinding.FragmentDecodeWalletBinding
import com.dortara.android_base.databinding.ItemDecodeWalletBinding
import com.dortara.common.services.ParseCallback
import com.dortara.common.services.PrivateKeyEntry
import com.dortara.common.utils.CoroutineUtils
import com.dortara.common.utils.CurrencyUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.common.toast
import com.dortara.wallet.collect.lib.widgets.BindingHolder
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FragmentDecodeWalletFile : InitialFragment() {
    lateinit var viewBinding: FragmentDecodeWalletBinding
    /**
     * Holds at most the 50 most recent entries with a nonzero errorCode, oldest first;
     * ErrorAdapter reads it directly.
     */
    val errorList: MutableList<PrivateKeyEntry> = ArrayList()
    /**
     * Distinct error codes seen so far, including 0; whatever remains after parseFinish removes
     * codes 0 and 14 makes the result unsuccessful.
     */
    val triggerredError = HashSet<Int>()
    /**
     * Set by parseStart, then increased by showErrors; it is sent to the result fragment as
     * "sumCount".
     */
    var dataCount = 0
    private var lastBackTime = 0L

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return viewBinding.root
    }

    override fun stepName(): Int {
        return R.string.decode_wallet_file
    }

    override fun showNext(): Boolean {
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = context as AppCompatActivity
        // Runs once the host activity is at least CREATED, without blocking the main thread, so
        // the binding exists before onCreateView returns its root and before decoding starts.
        activity.lifecycleScope.launch {
            activity.lifecycle.whenCreated {
                viewBinding = FragmentDecodeWalletBinding.inflate(activity.layoutInflater)
                viewBinding.listView.layoutManager = LinearLayoutManager(activity)
                viewBinding.listView.adapter = ErrorAdapter()
                this@FragmentDecodeWalletFile.startDecodeFile()
            }
        }
    }

    internal fun startDecodeFile() {
        // Without a "data" Uri argument, or once the fragment is detached, decoding never starts
        // and nothing is shown.
        val uri = arguments?.getParcelable<Uri>("data") ?: return

        context ?: return
        // toFile accepts only file-scheme Uris and throws for any other scheme; this call sits
        // outside the try block further down.
        val file = uri.toFile()

        viewBinding.fileNameView.text = file.name

        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            val app = context?.applicationContext as BaseApp
            val callback = object : ParseCallback {
                // Holds the last flag passed to summaryMsg and stays true if summaryMsg is never
                // called.
                var summaryError = true
                override fun parseItem(privateKey: PrivateKeyEntry, dataIndex: Int) {
                    this@FragmentDecodeWalletFile.showErrors(privateKey, dataIndex)
                }

                override fun parseFinish(reportFilePath: String, errorReportFilePath: String) {
                    // Codes 0 and 14 are dropped here, so they don't count against "success"
                    // below.
                    this@FragmentDecodeWalletFile.triggerredError.remove(0)
                    this@FragmentDecodeWalletFile.triggerredError.remove(14)

                    val activity = (activity as WalletImportActivity?)

                    // A fresh Bundle replaces any earlier arguments on the result fragment before
                    // the keys are written.
                    activity?.fragmentDecodeWalletResult?.arguments = Bundle()
                    activity?.fragmentDecodeWalletResult?.arguments?.putString("file", file.name)
                    activity?.fragmentDecodeWalletResult?.arguments?.putString(
                        "report",
                        reportFilePath
                    )
                    activity?.fragmentDecodeWalletResult?.arguments?.putString(
                        "errorReport",
                        errorReportFilePath
                    )
                    activity?.fragmentDecodeWalletResult?.arguments?.putBoolean(
                        "success",
                        summaryError && triggerredError.isEmpty()
                    )
                    activity?.fragmentDecodeWalletResult?.arguments?.putInt(
                        "sumCount",
                        dataCount
                    )

                    // next() runs only after every result key is set, so the result screen reads
                    // complete arguments.
                    activity?.runOnUiThread {
                        activity.next()
                    }
                }

                override fun parseStart(dataCount: Int) {
                    this@FragmentDecodeWalletFile.initDecodingView(dataCount)
                }

                override fun summaryMsg(b: Boolean, errorMsg: String) {
                    summaryError = b
                }

                // The snackbar stays until the action is tapped, which then finishes the whole
                // activity.
                override fun fileError() {
                    Snackbar.make(
                        viewBinding.root,
                        getString(R.string.cannot_parse_file),
                        Snackbar.LENGTH_INDEFINITE
                    )
                        .setAction(R.string.confirmed
                        ) {
                            activity?.finish()
                        }
                        .show()
                }

            }
            try {
                val mImporter = app.getWalletApplication.walletImporter

                // If walletImporter is null, nothing is parsed and no callback fires. Any
                // exception thrown by parseExcel is reported through fileError.
                mImporter?.parseExcel(file, callback)
            } catch (e: Exception) {
                e.printStackTrace()
                callback.fileError()
            }
        }
    }

    internal fun initDecodingView(dataCount: Int) {
        // Replaces the count. Entries that showErrors later counts are added on top of this value.
        this.dataCount = dataCount
    }

    /**
     * Starts at construction, so the first list refresh can happen only 10 seconds after the
     * fragment is created.
     */
    private var lastNotifiedTime = System.currentTimeMillis()

    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    internal fun showErrors(privateKey: PrivateKeyEntry, dataIndex: Int) {
        // Entries with errorCode 0 are not listed, but their code still goes into triggerredError
        // below.
        if (privateKey.errorCode != 0) {
            errorList.add(privateKey)
        }

        triggerredError.add(privateKey.errorCode)
        // keep only the latest 50 errors
        if (errorList.size > 50) {
            errorList.removeAt(0)
        }

        // dataCount grows by one only for entries whose chain maps to a main currency.
        if (GoCoinHelper.isMainCurrency(CurrencyUtils.chainToCurrency(privateKey.chainName))) {
            dataCount++
        }

        activity?.runOnUiThread {
            viewBinding.progressView.text = getString(R.string.decoding_excel_line, dataIndex)
            // The progress text updates on every entry, but the list refreshes at most once every
            // 10 seconds. For example, entries at 3s and 9s after the last refresh only change the
            // text, and an entry at 11s refreshes the list.
            if (System.currentTimeMillis() - lastNotifiedTime > 10 * 1000) {
                viewBinding.listView.adapter?.notifyDataSetChanged()
                lastNotifiedTime = System.currentTimeMillis()
            }
        }
    }

    inner class ErrorAdapter : RecyclerView.Adapter<BindingHolder<ItemDecodeWalletBinding>>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BindingHolder<ItemDecodeWalletBinding> {
            return BindingHolder(ItemDecodeWalletBinding.inflate(layoutInflater))
        }

        override fun onBindViewHolder(
            holder: BindingHolder<ItemDecodeWalletBinding>,
            position: Int
        ) {
            // The row shown is rowNum plus one, so rowNum 4 appears as "Row No.5", followed by the
            // message at index errorCode in ERROR_MSG.
            errorList[position]?.let {
                holder.viewBinding.resultText.text =
                    "Row No.${it.rowNum + 1}:${ParseCallback.ERROR_MSG[it.errorCode]}"
            }
        }

        override fun getItemCount(): Int {
            return errorList.size
        }
    }

    override fun next(): Boolean {
        return true
    }

    override fun onBackPressed(): Boolean {
        // The first press, or any press more than 2 seconds after the last one, only shows a toast
        // and restarts the window. For example, presses at 0s and 1.5s finish the activity, while
        // presses at 0s and 3s show two toasts.
        if (System.currentTimeMillis() - lastBackTime > 2 * 1000) {
            context?.let {
                getString(R.string.one_more_to_exit_import).toast(it)
            }
            lastBackTime = System.currentTimeMillis()

        } else {
            activity?.finish()
        }
        // The press is always reported as handled, so the default back handling never runs here.
        return true

    }
}
