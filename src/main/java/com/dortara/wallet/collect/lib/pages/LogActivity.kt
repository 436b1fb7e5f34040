/*
 * Lists the files in the log service's cache directory, one row per file, each labelled with its
 * name minus the device-id prefix. Tapping a row opens a dialog whose buttons copy that file into
 * the app's external Downloads folder. The copy is then either opened according to its extension
 * or handed to a share flow.
 */
package com.dortara.wallet.collect.lib.pages

import android.os.Bundle
import android.os.Environment
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dortara.android_base.R
import com.dortara.android_base.databinding.ActivityLogBinding
import com.dortara.android_base.databinding.DialogDownloadCompleteBinding
import com.dortara.android_base.databinding.ItemLogBinding
import com.dortara.common.log.WLog
import com.dortara.wallet.collect.lib.common.Utils
import com.dortara.wallet.collect.lib.widgets.BindingHolder

import java.io.File

class LogActivity : BaseActivity() {

    private val viewBinding: ActivityLogBinding by lazy {
        ActivityLogBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        setBack()
        setTitle(getString(R.string.logs))
        // Only regular files are kept, so subdirectories are not listed; a null from listFiles
        // becomes an empty list when the adapter is built.
        val fileList =
            walletApplication.logService.logCacheDir().listFiles()?.filter { return@filter it.isFile }
        WLog.instance.flushCache()
        viewBinding.listView.layoutManager = LinearLayoutManager(this)
        viewBinding.listView.adapter = LogDateAdapter(fileList?.toMutableList() ?: mutableListOf())
    }

    /**
     * Strips a leading "<deviceId>_" from the name; removePrefix leaves names without that prefix
     * unchanged. For example, with device id "D1", "D1_app.txt" gives "app.txt" and "other.txt"
     * stays "other.txt".
     */
    fun getDate(content: String): String {
        val date = content.removePrefix(walletApplication.deviceId + "_")
        return date
    }

    inner class LogDateAdapter(val fileList: MutableList<File>) :
        RecyclerView.Adapter<BindingHolder<ItemLogBinding>>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BindingHolder<ItemLogBinding> {
            val bindingItem = ItemLogBinding.inflate(layoutInflater, parent, false)
            return BindingHolder(bindingItem)
        }

        override fun onBindViewHolder(holder: BindingHolder<ItemLogBinding>, position: Int) {
            val file = fileList[position]
            val activity = this@LogActivity
            val timeStr = activity.getDate(file.name)
            holder.viewBinding.timeView.text = timeStr
            // Each tap builds a new dialog, and nothing is copied until one of its buttons is
            // pressed, so the file is taken as it is at that moment.
            holder.viewBinding.root.setOnClickListener {
                val dialogBinding = DialogDownloadCompleteBinding.inflate(activity.layoutInflater)
                val dialog =
                    AlertDialog.Builder(activity).setView(dialogBinding.root).create()
                dialogBinding.warningTips.setText(R.string.download_complete)
                dialogBinding.openBtn.setOnClickListener {
                    dialog.dismiss()
                    // The copy goes to the app-specific external Downloads directory; an existing
                    // file of the same name is deleted first, and copyTo is also told to
                    // overwrite.
                    val dirStr = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    val dest = File(dirStr, file.name)
                    dest.delete()
                    file.copyTo(dest, true)
                    // The extension check ignores case; a file ending in neither txt nor zip is
                    // still copied, but nothing is opened.
                    if (dest.name.endsWith("txt", ignoreCase = true)) {
                        Utils.openFileAsTxt(dest, activity)
                    } else if (dest.name.endsWith("zip", ignoreCase = true)) {
                        Utils.openFileAsZip(dest, activity)
                    }
                }
                dialogBinding.sendBtn.setOnClickListener {
                    dialog.dismiss()
                    val dirStr = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    val dest = File(dirStr, file.name)
                    dest.delete()
                    file.copyTo(dest, true)
                    Utils.sendFile(dest, activity)
                }
                dialogBinding.closeView.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            }
        }

        override fun getItemCount(): Int {
            return fileList.size
        }
    }

}
