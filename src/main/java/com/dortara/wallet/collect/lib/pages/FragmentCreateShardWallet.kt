/*
 * Runs a wallet-setup page that creates a sharded wallet and exports a password-protected backup
 * shard as a shareable QR image. The create button counts down five seconds before it is enabled,
 * and tapping it shows a spinner and calls the wallet service's registerAndCreateWallet; on
 * failure an alert offers retry or leaving. backupShard fetches a shard, asks for a password,
 * decrypts the shard with the locally stored RSA private key, re-encrypts it with AES keyed by the
 * password's md5, and shows the result as a QR code. From that dialog the shown area is saved as a
 * PNG in the external cache and handed to a share chooser. toRegisterWallet acknowledges shard
 * retrieval and, on success, saves the local config and finishes the activity with RESULT_OK.
 */
package com.dortara.wallet.collect.lib.pages

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenCreated

import cc.cloudist.acplibrary.ACProgressConstant
import cc.cloudist.acplibrary.ACProgressFlower

import com.dortara.android_base.R
import com.dortara.android_base.databinding.FragmentShardedWalletBinding
import com.dortara.common.md5
import com.dortara.common.utils.CoroutineUtils
import com.dortara.common.utils.cypto.AES
import com.dortara.common.utils.cypto.RSASignature
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.common.QrCodeUtils
import com.dortara.wallet.collect.lib.common.toast

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * A step page whose stepName and btnText both return R.string.next and whose next always returns
 * true, so the step never holds back advancing.
 */
class FragmentCreateShardWallet : InitialFragment() {

    /**
     * Set inside onCreateView before initView runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: FragmentShardedWalletBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val activity = context as AppCompatActivity
        // runBlocking holds this call until the activity is at least CREATED, so viewBinding is
        // assigned before root is returned below.
        runBlocking {
            activity.lifecycle.whenCreated {
                viewBinding = FragmentShardedWalletBinding.inflate(activity.layoutInflater)
                initView()
            }
        }
        return viewBinding.root
    }

    /**
     * Both service callbacks dismiss the spinner; only onFailed goes on to the failure alert.
     */
    fun registerDevice() {
        val dialog = ACProgressFlower.Builder(activity)
            .direction(ACProgressConstant.DIRECT_CLOCKWISE)
            .themeColor(Color.WHITE)
            .fadeColor(Color.DKGRAY).build()
        dialog.show()
        // The scope is created fresh and is not tied to the fragment lifecycle, so requireActivity
        // throws IllegalStateException if the fragment is detached before this runs.
        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            val context = (requireActivity().application as BaseApp).getWalletApplication
            context.shardWalletService.registerAndCreateWallet(onSuccess = {
                dialog.dismiss()
            }, onFailed = {
                dialog.dismiss()
                showFailedAlert()
            })
        }
    }

    private fun tobackUpShard() {
        val activity = activity as CreateShardWalletActivity
    }

    internal fun showFailedAlert() {
        // Posted to the UI thread so it can be called from the service's failure callback; it does
        // nothing when the fragment has no activity.
        activity?.runOnUiThread {
            val dialog = DialogFragment(R.layout.dialog_create_shard_failed)
            dialog.show(childFragmentManager, "addressQr")
            dialog.setStyle(
                DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_Material_Dialog_NoActionBar_MinWidth
            )
            dialog.isCancelable = false

            CoroutineScope(Dispatchers.Main).launch {
                // Dialog views only exist once the dialog's view lifecycle is created, because
                // show() commits its fragment transaction asynchronously.
                dialog.viewLifecycleOwner.lifecycle.whenCreated {
                    val closeView = dialog.dialog?.findViewById<View>(R.id.closeView)
                    // With the close view hidden and isCancelable false, cancel and retry are the
                    // only ways out.
                    closeView?.visibility = View.GONE
                    dialog.dialog?.findViewById<View>(R.id.cancel_btn)?.setOnClickListener {
                        // Cancel finishes the hosting activity, abandoning wallet creation.
                        activity?.finish()
                    }
                    dialog.dialog?.findViewById<View>(R.id.retry_btn)?.setOnClickListener {
                        dialog.dismiss()
                        // Retry starts over with a new spinner and a new service call.
                        registerDevice()
                    }
                }
            }
        }
    }

    fun backupShard() {
        val dialog = ACProgressFlower.Builder(activity)
            .direction(ACProgressConstant.DIRECT_CLOCKWISE)
            .themeColor(Color.WHITE)
            .fadeColor(Color.DKGRAY).build()
        dialog.show()
        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            val context = (requireActivity().application as BaseApp).getWalletApplication
            val shard = context.shardWalletService.getBackupShard()
            activity?.runOnUiThread {
                dialog.dismiss()
                // A null or empty shard skips the password step and only shows the
                // backup_shard_get_failed toast.
                if (!shard.isNullOrEmpty()) {
                    // The password callback decrypts the shard with RSA-OAEP using the stored
                    // private key (the !! throw if config or key is null), then AES-ECB encrypts
                    // the plaintext with the md5 of the password as key; a null AES result shows
                    // no QR.
                    showBackupPwdDialog(confirmCallBack = { pwd ->
                        activity?.findViewById<View>(R.id.confirmBtn)?.isEnabled = true
                        val privateKey = context.localConfigService.localConfig!!.privateKey!!
                        val msg = RSASignature.decryptOAEP(shard, privateKey)

                        val encryptMsg = AES.ecbEncrypt(msg, pwd.md5())
                        encryptMsg?.let {
                            showBackupShardQrCodeDialog(it)
                        }
                    })
                } else {
                    activity?.runOnUiThread {
                        getString(R.string.backup_shard_get_failed).toast(requireContext())
                    }
                }
            }
        }
    }

    internal fun showBackupShardQrCodeDialog(shard: String) {
        requireActivity().runOnUiThread {
            val w: Int = resources.displayMetrics.widthPixels
            // Integer division happens first: on a 1080 px wide screen, 1080 / 3 = 360 and 2 × 360
            // = 720 px per side.
            val qrcodeWidth = 2 * (w / 3)

            val dialog = DialogFragment(R.layout.dialog_shard_qrcode)
            dialog.show(childFragmentManager, "addressQr")
            dialog.setStyle(
                DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_Material_Dialog_NoActionBar_MinWidth
            )

            CoroutineScope(Dispatchers.Main).launch {
                dialog.viewLifecycleOwner.lifecycle.whenCreated {
                    // Send renders content_aria, the area holding the QR, to an image and shares
                    // it.
                    dialog.dialog?.findViewById<View>(R.id.send_button)?.setOnClickListener {
                        dialog.dismiss()
                        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
                            val contentAira =
                                dialog.dialog?.findViewById<View>(R.id.content_aria)
                            shareShard(contentAira!!)
                        }
                    }
                    val qrView = dialog.dialog?.findViewById<ImageView>(R.id.qrcodeVew)
                    // Builds a square black-on-white bitmap, qrcodeWidth on each side, encoding
                    // the AES-encrypted shard string.
                    val qrCodeBitmap = QrCodeUtils.createQRCodeBitmap(
                        shard,
                        qrcodeWidth,
                        qrcodeWidth,
                        "UTF-8",
                        "H",
                        "0",
                        Color.BLACK,
                        Color.WHITE
                    )
                    qrView?.setImageBitmap(qrCodeBitmap)
                }
            }
        }
    }

    /**
     * Renders the view, writes it as a PNG, wraps the file in a content URI and opens a share
     * chooser; the authority packageName + ".FileProvider" must match a FileProvider declared in
     * the manifest or getUriForFile throws.
     */
    internal fun shareShard(contentAira: View) {
        val context = (requireActivity().application as BaseApp).getWalletApplication
        val localConfig = context.localConfigService.localConfig!!
        val bitmap = viewToBitmap(contentAira)

        // The name comes from deviceUuid, so each share on the same device overwrites the same
        // cache file.
        val saveFile = File(this.context?.externalCacheDir, "${localConfig.deviceUuid}.png")
        val actualFile = saveBitmap(bitmap, saveFile)

        this.context?.let { ctx ->
            val uri = FileProvider.getUriForFile(
                ctx, ctx.packageName + ".FileProvider", actualFile
            )
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "image/png"
            // Lets the app chosen as receiver read the content URI without storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(Intent.createChooser(intent, "Share Image"))
        }
    }

    private fun viewToBitmap(v: View): Bitmap {
        // The bitmap takes the view's laid-out size; a zero width or height makes createBitmap
        // throw IllegalArgumentException.
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(b)
        // The white fill makes transparent parts of the view come out white in the PNG.
        canvas.drawColor(Color.WHITE)
        v.draw(canvas)
        return b
    }

    private fun saveBitmap(bitmap: Bitmap, file: File): File {
        val fileOutputStream = FileOutputStream(file)
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
        fileOutputStream.flush()
        fileOutputStream.close()
        return file
    }

    /**
     * A non-cancelable password prompt that passes the trimmed, non-empty password to
     * confirmCallBack; cancel closes it with no callback.
     */
    private fun showBackupPwdDialog(confirmCallBack: (String) -> Unit) {
        val dialog = DialogFragment(R.layout.dialog_input_password)
        dialog.show(childFragmentManager, "addressQr")
        dialog.setStyle(
            DialogFragment.STYLE_NO_TITLE,
            android.R.style.Theme_Material_Dialog_NoActionBar_MinWidth
        )
        dialog.isCancelable = false

        CoroutineScope(Dispatchers.Main).launch {
            dialog.viewLifecycleOwner.lifecycle.whenCreated {
                val closeView = dialog.dialog?.findViewById<View>(R.id.closeView)
                closeView?.visibility = View.GONE
                // The !! throws NullPointerException if the dialog or the password field is
                // missing.
                val filePwdView = dialog.dialog?.findViewById<EditText>(R.id.filePwdView)!!
                dialog.dialog?.findViewById<View>(R.id.confirmBtn)?.setOnClickListener {
                    // Dismissed before validation, so an empty password only shows the
                    // input_pwd_toast and the backup must be started again.
                    dialog.dismiss()
                    val filePwd = filePwdView.text.toString().trim()
                    if (filePwd.isNotEmpty()) {
                        confirmCallBack(filePwd)
                    } else {
                        getString(R.string.input_pwd_toast).toast(requireContext())
                    }
                }
                dialog.dialog?.findViewById<View>(R.id.cacelBtn)?.setOnClickListener {
                    dialog.dismiss()
                }

                val pwdTitle = dialog.dialog?.findViewById<TextView>(R.id.pwdTitleView)
                pwdTitle?.text = getString(R.string.set_backup_shard_pwd_tips)
            }
        }
    }

    override fun stepName(): Int {
        return R.string.next
    }

    override fun btnText(): Int {
        return R.string.next
    }

    override fun next(): Boolean {
        return true
    }

    internal fun initView() {
        // The countdown and the click listener are set up once, when onCreateView has built the
        // binding.
        startCountDownToEnableNext()
        viewBinding.createWalletBtn.setOnClickListener {
            registerDevice()
        }
    }

    private fun startCountDownToEnableNext() {
        // lifecycleScope cancels this loop when the fragment is destroyed, leaving the button text
        // mid-count.
        lifecycleScope.launch {
            // Shows 5, 4, 3, 2, 1, each for one second, so the button becomes enabled about five
            // seconds after the view is created.
            for (s in 5 downTo 1) {
                viewBinding.createWalletBtn.text = getString(R.string.next_with_time, s.toString())
                delay(1000)
            }
            viewBinding.createWalletBtn.text = getString(R.string.next)
            viewBinding.createWalletBtn.isEnabled = true
        }
    }


    fun toRegisterWallet() {
        val dialog = ACProgressFlower.Builder(activity)
            .direction(ACProgressConstant.DIRECT_CLOCKWISE)
            .themeColor(Color.WHITE)
            .fadeColor(Color.DKGRAY).build()
        dialog.show()
        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            val context = (requireActivity().application as BaseApp).getWalletApplication
            val isRetrievaSuccess =
                context.shardWalletService.acknowledgeRetrievalShard()

            activity?.runOnUiThread {
                dialog.dismiss()
                // Any result other than true, including null, keeps the activity open and shows
                // the retry toast.
                if (isRetrievaSuccess == true) {
                    // The config is saved before RESULT_OK is set and the activity finishes.
                    context.localConfigService.saveConfig()
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                } else {
                    getString(R.string.operation_failed_retry).toast(requireActivity())
                }
            }

        }
    }
}
