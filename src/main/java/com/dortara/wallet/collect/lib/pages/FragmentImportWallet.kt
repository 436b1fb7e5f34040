/*
 * Lets the user either copy a bundled spreadsheet template into app storage and open or share it,
 * or pick an .xlsx or zip document and hand it on to the wallet decoding step. A picked document
 * is first copied into the app's documents directory. If the application's wallet importer
 * recognises the copy as Excel, its file Uri goes into fragmentDecodeWalletFile's arguments under
 * "data" and the host activity advances. Any other file is treated as a zip: it is extracted into
 * a sibling directory and searched for an Excel file, and encrypted archives loop through a
 * password dialog back into unZip. The view binding and the result launchers are created in
 * onAttach, and every later callback relies on them.
 */
package com.dortara.wallet.collect.lib.pages

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.whenCreated

import com.dortara.android_base.R
import com.dortara.android_base.databinding.DialogDownloadCompleteBinding
import com.dortara.android_base.databinding.FragmentImportWalletBinding
import com.dortara.common.lwarn
import com.dortara.common.utils.CoroutineUtils
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.common.grep
import com.dortara.wallet.collect.lib.common.toast
import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import kotlin.io.copyTo
import kotlin.io.deleteRecursively
import kotlin.io.nameWithoutExtension

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.lingala.zip4j.ZipFile

class FragmentImportWallet : InitialFragment() {
    lateinit var viewBinding: FragmentImportWalletBinding
    private lateinit var sdcardPermissionLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var sdcardImportPermissionLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var pkFileCaller: ActivityResultLauncher<Intent>

    var codeStr: String = ""

    /**
     * Receives the directory that unZip extracted into. The implementation in importZipFile
     * searches that directory for the spreadsheet.
     */
    interface UnzipCallback {
        fun unzipped(destDir: String)
    }

    /**
     * Returns a string resource id rather than text.
     */
    override fun stepName(): Int {
        return R.string.import_wallet
    }

    override fun showNext(): Boolean {
        return false
    }

    override fun next(): Boolean {
        return true
    }

    /**
     * Returns the binding inflated in onAttach. The fragment lifecycle runs onAttach before
     * onCreateView, so viewBinding is always initialised here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return viewBinding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val appActivity = context as AppCompatActivity
        // Launchers must be registered before the fragment is created, which is why this happens
        // in onAttach.
        viewBinding = FragmentImportWalletBinding.inflate(appActivity.layoutInflater)
        viewBinding.radioDownloadTemplate.setOnClickListener { downloadTemplate() }
        viewBinding.radioImportFile.setOnClickListener {
            showFileTypeAlertDialog()
        }
        // A missing WRITE_EXTERNAL_STORAGE entry in the result map counts as denied, and nothing
        // happens in that case.
        sdcardPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { isGranted ->
                val writeIsGranted =
                    isGranted[Manifest.permission.WRITE_EXTERNAL_STORAGE]
                        ?: false
                if (writeIsGranted) {
                    copyTemplateFile()
                }
            }
        // Shared by chooseFile and the read-permission callback. It receives the document picked
        // in the system picker.
        pkFileCaller =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                // There are no request codes
                if (result.resultCode != Activity.RESULT_OK) {
                    return@registerForActivityResult
                }

                // If the result carries no Uri, the whole block is skipped.
                result.data?.data?.also { uri ->
                    val activity = activity as WalletImportActivity?
                    val contentResolver: ContentResolver? = context.contentResolver
                    val descriptor = contentResolver?.openFileDescriptor(uri, "r")
                    val inputStream =
                        FileInputStream(
                            descriptor?.fileDescriptor
                        )
                    val dir = this@FragmentImportWallet.activity?.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                    // getFileName returns null when the name can't be read or isn't a plain file
                    // name; "Wallet" is used instead.
                    val file = File(dir, getFileName(uri) ?: "Wallet")
                    val outputStream = FileOutputStream(file)
                    // The nested use calls close the output stream, then the input stream, then
                    // the descriptor, even when the copy throws.
                    descriptor.use { inputStream.use { outputStream.use { inputStream.copyTo(outputStream) } } }
                    // This is the only routing decision: anything the importer does not accept as
                    // Excel, including non-zip files, goes down the zip path. There an unreadable
                    // archive ends in the cannot_parse_file snackbar.
                    val excelOrCSV = isExcelFile(file)
                    if(excelOrCSV) {
                        activity?.also {
                            it.fragmentDecodeWalletFile?.apply {
                                // A fresh Bundle replaces any earlier arguments, so a "data" entry
                                // from a previous import can't linger.
                                arguments = Bundle()
                            }
                            // The Uri handed on points at the copy in app storage, not at the
                            // picker's content Uri.
                            activity?.fragmentDecodeWalletFile?.arguments?.putParcelable("data", Uri.fromFile(file))
                            activity?.next()
                        }
                    } else {
                        importZipFile(dir, uri, file, context, activity)
                    }
                    return@registerForActivityResult
                }
            }
        // When READ_EXTERNAL_STORAGE is granted, this opens the same picker as chooseFile.
        sdcardImportPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { isGranted ->
                val writeIsGranted =
                    isGranted[Manifest.permission.READ_EXTERNAL_STORAGE]
                        ?: false
                if (writeIsGranted) {
                    val intent =
                        Intent(Intent.ACTION_GET_CONTENT)
                    intent.type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet|application/zip"
                    // EXTRA_MIME_TYPES limits the picker to xlsx and zip documents.
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/zip"))
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    pkFileCaller.launch(intent)
                }
            }
    }

    /**
     * Only the confirm button leads on to the picker. Cancel and close just dismiss the dialog.
     */
    private fun showFileTypeAlertDialog() {
        val dialogFragment = DialogFragment(R.layout.dialog_import_file_type_confirm)
        dialogFragment.show(childFragmentManager, "import_file")
        dialogFragment.setStyle(
            DialogFragment.STYLE_NO_TITLE,
            android.R.style.Theme_Material_Dialog_NoActionBar_MinWidth
        )
        // show() only schedules the fragment transaction. Button lookup therefore runs in a
        // main-thread coroutine that waits until the dialog's view lifecycle reaches CREATED.
        CoroutineScope(Dispatchers.Main).launch {
            dialogFragment.viewLifecycleOwner.lifecycle.whenCreated {
                dialogFragment.dialog?.findViewById<View?>(R.id.cacelBtn)?.setOnClickListener {
                    dialogFragment.dismiss()
                }
                dialogFragment.dialog?.findViewById<View?>(R.id.confirmBtn)
                    ?.setOnClickListener {
                        dialogFragment.dismiss()
                        chooseFile()
                    }
                dialogFragment.dialog?.findViewById<View?>(R.id.closeView)?.setOnClickListener {
                    dialogFragment.dismiss()
                }
            }
        }

    }

    /**
     * For a picked name such as backup.zip, the archive copy is dir/backup.zip and extraction goes
     * to dir/backup.
     */
    private fun importZipFile(dir: File?, uri: Uri, file: File, context: AppCompatActivity, activity: WalletImportActivity?) {
        // decompress zip
        var outputDir = File(dir, getFileName(uri)?.let {
            File(it).nameWithoutExtension
        } ?: "Wallet")
        // An existing directory from an earlier import of the same name is removed first.
        // Otherwise its old files could be matched by the spreadsheet search.
        if(outputDir.exists()
            && outputDir.isDirectory
        ) {
            // clear exists dir
            outputDir.deleteRecursively()
        }
        // make new dir
        outputDir.mkdirs()
        // This catches only exceptions thrown before unZip launches its coroutine, such as reading
        // the archive header for isEncrypted. Failures during extraction are handled inside unZip,
        // because by then this method has returned.
        val unzipResult = kotlin.runCatching {
            unZip(file.absolutePath, outputDir.absolutePath, null, object : UnzipCallback {
                override fun unzipped(destDir: String) {
                    val baseApplication = context.applicationContext as BaseApp
                    // unzipped
                    val excelFile = File(destDir).grep("xlsx")
                        .find {
                            it.isFile
                                    && baseApplication.getWalletApplication.walletImporter?.isExcel(it) == true
                        }
                    if (excelFile != null) {
                        // This is the same hand-off as the direct Excel path: fresh arguments
                        // holding the file Uri under "data".
                        activity?.fragmentDecodeWalletFile?.apply {
                            arguments = Bundle()
                        }
                        activity?.fragmentDecodeWalletFile?.arguments?.putParcelable(
                            "data",
                            Uri.fromFile(excelFile)
                        )
                        // The callback is invoked from unZip's coroutine, so next() is posted to
                        // the UI thread.
                        activity?.runOnUiThread {
                            activity.next()
                        }
                    } else {
                        // Reached when the archive extracted but contained no recognised
                        // spreadsheet.
                        Snackbar.make(
                            viewBinding.root,
                            R.string.cannot_parse_file,
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                }
            })
        }
        unzipResult.onFailure {
            Snackbar.make(
                viewBinding.root,
                R.string.cannot_parse_file,
                Snackbar.LENGTH_SHORT
            ).show()
            lwarn("Import", it.stackTraceToString())
        }
    }

    /**
     * Returns false when the application has no wallet importer.
     */
    private fun isExcelFile(file: File): Boolean {
        val baseApplication = context?.applicationContext as BaseApp
        return baseApplication.getWalletApplication.walletImporter?.isExcel(file) == true
    }

    /**
     * For an encrypted archive with no password, this only opens the password dialog and returns.
     * The dialog's confirm button calls unZip again with the typed text. An empty entry counts as
     * no password and reopens the dialog with the plain title.
     */
    private fun unZip(source: String, dest: String, password: String?, callBack: UnzipCallback) {
        val zFile = ZipFile(File(source))
        val destDir = File(dest)
        if (!destDir.exists()) {
            destDir.mkdirs()
        }
        if (zFile.isEncrypted) {
            // encrypted archive without a password: ask the user first
            if (password.isNullOrEmpty()) {
                inputPassword(source, dest, password, callBack)
                return
            }
            zFile.setPassword(password.toCharArray())
        }
        // Extraction and the callback run in a new coroutine. An exception here is logged, and
        // only a wrong-password failure leads anywhere further.
        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            kotlin.runCatching {
                zFile.extractAll(dest)
                val fileHeaders = zFile.fileHeaders
                val extractedFiles = ArrayList<File>()
                for (header in fileHeaders) {
                    if (!header.isDirectory) {
                        extractedFiles.add(File(destDir, header.fileName))
                    }
                }
                extractedFiles.toTypedArray()
                // The callback receives the destination directory, not individual file paths.
                callBack.unzipped(dest)
            }.onFailure {
                lwarn("Import", it.stackTraceToString())
                // ask again when the given password was rejected
                if (it.message?.contains("Wrong password") == true) {
                    withContext(Dispatchers.Main) {
                        inputPassword(source, dest, password, callBack)
                    }
                }
            }
        }
    }

    /**
     * Does nothing once the fragment is detached.
     */
    private fun inputPassword(source: String, dest: String, password: String?, callBack: UnzipCallback) {
        if (context != null) {
            var textColor = R.color.color_text_black
            val title: Int
            // A non-empty password means this is a retry after a rejection. Example: the first
            // call with null shows the password title in black; after "abc" is rejected, the
            // dialog shows wrong_file_pwd in alert red.
            if (!password.isNullOrEmpty()) {
                textColor = R.color.alert_red_deep
                title = R.string.wrong_file_pwd
            } else {
                title = R.string.password
            }
            val dialogFragment = DialogFragment(R.layout.dialog_input_password)
            dialogFragment.show(childFragmentManager, "pwd")
            dialogFragment.setStyle(
                DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_Material_Dialog_NoActionBar_MinWidth
            )
            CoroutineScope(Dispatchers.Main).launch {
                // Waits until the dialog's view lifecycle is created before finding its views, as
                // in showFileTypeAlertDialog.
                dialogFragment.viewLifecycleOwner.lifecycle.whenCreated {
                    val titleView = dialogFragment.dialog?.findViewById<TextView>(R.id.pwdTitleView)
                    titleView?.setText(title)
                    titleView?.setTextColor(resources.getColor(textColor, null))
                    dialogFragment.dialog?.findViewById<View?>(R.id.cacelBtn)?.setOnClickListener {
                        dialogFragment.dismiss()
                    }
                    dialogFragment.dialog?.findViewById<View?>(R.id.confirmBtn)
                        ?.setOnClickListener {
                            dialogFragment.dismiss()
                            val pwdView = dialogFragment.dialog?.findViewById<EditText>(R.id.filePwdView)
                            // The typed text goes back into unZip. The loop continues until
                            // extraction succeeds, fails for some other reason, or the user closes
                            // the dialog.
                            unZip(source, dest, pwdView?.text.toString(), callBack)
                        }
                    dialogFragment.dialog?.findViewById<View?>(R.id.closeView)?.setOnClickListener {
                        dialogFragment.dismiss()
                    }
                }
            }
            dialogFragment.view?.findViewById<TextView>(R.id.pwdTitleView)?.setText(title)
            dialogFragment.view?.findViewById<View>(R.id.cacelBtn)?.setOnClickListener {
                dialogFragment.dismiss()
            }
            dialogFragment.view?.findViewById<View>(R.id.confirmBtn)?.setOnClickListener {
                dialogFragment.dismiss()
            }
        }
    }

    /**
     * For content Uris, this reads the provider's "_display_name" column and keeps the part after
     * the last '/'. A failed lookup, such as a missing column, is swallowed and falls through to
     * the Uri path.
     */
    private fun getFileName(uri: Uri): String? {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor = context?.contentResolver?.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    try {
                        result = cursor.getString(cursor.getColumnIndex("_display_name"))
                            ?.substringAfterLast('/')
                            ?.takeIf { isPlainFileName(it) }
                    } catch (e: Exception) {

                    }
                }
            } finally {
                // The cursor is closed whether or not a row was read.
                cursor?.close()
            }
        }
        // Fallback: take the last path segment. For example, the path
        // /document/primary:Download/w.zip gives "w.zip". A null path stays null.
        if (result == null) {
            result = uri.path
            val cut = result?.lastIndexOf('/') ?: 0
            if (cut != -1) {
                result = result?.substring(cut + 1)
            }
        }
        // The final check means the returned name can only be a direct child when passed to
        // File(dir, name).
        return result?.takeIf { isPlainFileName(it) }
    }

    /**
     * Rejects empty names, "." and "..", and any name with a forward or back slash. For example,
     * "../x.zip" is rejected, so callers fall back to "Wallet".
     */
    private fun isPlainFileName(name: String): Boolean {
        return name.isNotEmpty() && name != "." && name != ".." && !name.contains('/') && !name.contains('\\')
    }

    /**
     * Copies the template directly. getExternalFilesDir is app-specific storage, so no permission
     * request is made on this path.
     */
    private fun downloadTemplate() {
        copyTemplateFile()
    }

    private fun chooseFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet|application/zip"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/zip"))
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        pkFileCaller.launch(intent)
    }

    private fun copyTemplateFile() {
        val dir = activity?.getExternalFilesDir(
            Environment.DIRECTORY_DOWNLOADS
        )
        val file = File(dir, "DortaRa Collecting wallet importing template.xlsx")
        // Any previous copy is deleted, so the asset is always written fresh.
        if(file.exists()) {
            file.delete()
        }

        // The asset and the output file share the same name.
        val inputStream = resources.assets.open("DortaRa Collecting wallet importing template.xlsx")
        val outputStream = FileOutputStream(file)
        inputStream.use { outputStream.use { inputStream.copyTo(outputStream) } }
        // After copying, a dialog offers open, send or close. Each button dismisses the dialog
        // after doing its action.
        activity?.also { activity ->
            activity?.layoutInflater?.also {
                val dialogBinding =
                    DialogDownloadCompleteBinding.inflate(it)
                val alertDialog =
                    AlertDialog.Builder(requireContext()).setView(dialogBinding.root).create()
                alertDialog.show()
                dialogBinding.warningTips.setText(R.string.download_complete)
                dialogBinding.openBtn.setOnClickListener {
                    openFile(file)
                    alertDialog.dismiss()
                }
                dialogBinding.sendBtn.setOnClickListener {
                    sendFile(file)
                    alertDialog.dismiss()
                }
                dialogBinding.closeView.setOnClickListener {
                    alertDialog.dismiss()
                }
            }
        }
    }

    /**
     * getUriForFile throws when no provider with the "<packageName>.FileProvider" authority covers
     * the file. That call sits outside the try.
     */
    private fun sendFile(file: File) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        val packageName = context?.applicationInfo?.packageName
        val uri = FileProvider.getUriForFile(
            requireContext(),
            "$packageName.FileProvider",
            file
        )
        intent.setDataAndType(
            uri,
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        )
        try {
            // The share uses ACTION_SEND with the content Uri as EXTRA_STREAM, wrapped in a
            // chooser titled "Send file".
            val intent = Intent()
            intent.setAction(Intent.ACTION_SEND)
            intent.setType("*/*")
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            activity?.also {
                it.startActivity(Intent.createChooser(intent, "Send file"))
            }
        } catch (e: Exception) {
            // Only a missing target activity produces the none_openable_app toast. Other
            // exceptions are swallowed.
            if(e is ActivityNotFoundException) {
                activity?.also {
                    getString(R.string.none_openable_app).toast(it)
                }
            }
        }
    }

    fun openFile(file: File) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving viewer read the FileProvider Uri.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        val packageName = context?.applicationInfo?.packageName
        val uri = FileProvider.getUriForFile(
            requireContext(),
            "$packageName.FileProvider",
            file
        )
        intent.setDataAndType(
            uri,
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        )
        try {
            // If no app can view xlsx, this throws ActivityNotFoundException, which is turned into
            // the same toast as in sendFile.
            startActivity(intent)
        } catch (e: Exception) {
            if(e is ActivityNotFoundException) {
                activity?.also {
                    getString(R.string.none_openable_app).toast(it)
                }
            }
        }
    }

}
