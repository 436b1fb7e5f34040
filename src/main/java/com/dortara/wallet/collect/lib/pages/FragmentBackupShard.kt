/*
 * Registers this device's shard wallet, then lets the user export an encrypted copy of a shard as
 * a QR-code image. On attach the binding is inflated, and once the host activity is created the
 * buttons are wired and registration starts. A failed registration sets a flag so a blocking retry
 * dialog shows now, or on the next resume. The backup button checks the two password fields,
 * fetches the shard, decrypts it with the stored private key and re-encrypts it with AES keyed by
 * the password's MD5. It then draws a QR card, saves it as a PNG in the external cache and opens
 * the share chooser; the confirm button later acknowledges retrieval and finishes the activity
 * with RESULT_OK.
 */
package com.dortara.wallet.collect.lib.pages

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.VectorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenCreated

import cc.cloudist.acplibrary.ACProgressFlower

import com.dortara.android_base.R
import com.dortara.android_base.databinding.FragmentBackupShardBinding
import com.dortara.common.linfo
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

class FragmentBackupShard : InitialFragment() {
    /**
     * Inflated in onAttach, not onCreateView, so onCreateView depends on onAttach having run first
     * and returns this same root.
     */
    lateinit var viewBinding: FragmentBackupShardBinding
    /**
     * Set true by a failed registration and false by a successful one; onResume reads it so a
     * failure reported while not resumed still gets its dialog later.
     */
    private var shouldShowFailedDialog = false

    override fun stepName(): Int {
        return R.string.next
    }

    override fun btnText() = R.string.next


    /**
     * Always true, so this step never blocks advancing by itself.
     */
    override fun next(): Boolean {
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return viewBinding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast requires the host context to be an AppCompatActivity; any other context throws
        // ClassCastException here.
        viewBinding = FragmentBackupShardBinding.inflate((context as AppCompatActivity).layoutInflater)
        context.lifecycleScope.launch {
            // initView waits until the activity lifecycle reaches CREATED, so listeners and
            // registration start only once the host exists.
            context.lifecycle.whenCreated {
                initView()
            }

        }
    }


    /**
     * Kept so a later successful registration can dismiss it and showFailedAlert can avoid opening
     * a second one.
     */
    private var failedDialog: DialogFragment? = null
    override fun onResume() {
        super.onResume()
        if (shouldShowFailedDialog) showFailedAlert()
    }

    private fun initView() {
        viewBinding.backupShardBtn.setOnClickListener {
            // Checks run in order: empty password, empty confirmation, then mismatch; each shows
            // its own toast and stops before any backup work.
            if (viewBinding.pwdEditView.text.toString().isEmpty()) {
                getString(R.string.type_shard_backup_pwd).toast(requireContext())
                return@setOnClickListener
            }
            if (viewBinding.confirmPwdEditView.text.toString().isEmpty()) {
                getString(R.string.confirm_shard_backup_pwd_tips).toast(requireContext())
                return@setOnClickListener
            }
            if (viewBinding.pwdEditView.text.toString() != viewBinding.confirmPwdEditView.text.toString()) {
                getString(R.string.pwd_not_same).toast(requireContext())
                return@setOnClickListener
            }
            // Both fields are equal at this point, so passing the confirmation text is the same as
            // passing the password.
            backupShard(viewBinding.confirmPwdEditView.text.toString())
        }
        viewBinding.confirmBtn.setOnClickListener {
            val dialog = DialogFragment(R.layout.dialog_backup_shard_confirm)
            dialog.show(childFragmentManager, "addressQr")
            dialog.setStyle(
                DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Dialog_NoActionBar_MinWidth
            )
            // Views inside the dialog exist only after its view lifecycle is created, so setup
            // waits for that state on the main thread.
            CoroutineScope(Dispatchers.Main).launch {
                dialog.viewLifecycleOwner.lifecycle.whenCreated {
                    dialog.dialog?.findViewById<View>(R.id.titleView)?.visibility = View.GONE
                    val warningView = dialog.dialog?.findViewById<TextView>(R.id.warningTips)
                    warningView?.text = getString(R.string.confirm_save_backup_shard)
                    warningView?.gravity = Gravity.CENTER
                    dialog.dialog?.findViewById<View>(R.id.confirm_button)?.setOnClickListener {
                        toRegisterWallet()
                    }
                    dialog.dialog?.findViewById<TextView>(R.id.cancel_btn)?.apply {
                        visibility = View.VISIBLE
                        text = getString(R.string.get_backup_shard)
                        setOnClickListener {
                            val app = requireActivity().application as BaseApp
                            val config = app.getWalletApplication.localConfigService.localConfig!!
                            // Shares the PNG that backupShard wrote under the device UUID in the
                            // external cache; the image is not rebuilt here.
                            shareBackupShard(
                                File(
                                    this@FragmentBackupShard.context?.externalCacheDir, "${config.deviceUuid}.png"
                                )
                            )
                        }
                    }
                    dialog.dialog?.findViewById<View>(R.id.closeView)?.setOnClickListener {
                        dialog.dismiss()
                    }
                }
            }
        }
        // Registration starts right after the views are wired, using the default one-second delay.
        registerDevice()
    }

    private fun toRegisterWallet() {
        val dialog: Dialog = ACProgressFlower.Builder(activity).direction(100)
            .themeColor(
                Color.WHITE
            ).fadeColor(Color.DKGRAY).build()
        dialog.show()

        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            val app = requireActivity().application as BaseApp

            // The result is compared with true, so both false and null lead to the retry toast.
            val result = app.getWalletApplication.shardWalletService.acknowledgeRetrievalShard()
            linfo("toRegisterWallet", result.toString())
            // UI work is posted to the activity's UI thread; if the activity is already gone,
            // nothing is dismissed or shown.
            activity?.runOnUiThread {
                dialog.dismiss()
                if (result == true) {
                    // The local config is saved only on success, before the activity reports
                    // RESULT_OK and finishes.
                    app.getWalletApplication.localConfigService.saveConfig()
                    activity?.setResult(AppCompatActivity.RESULT_OK)
                    activity?.finish()
                } else {
                    getString(R.string.operation_failed_retry).toast(requireActivity())
                }
            }
        }
    }


    /**
     * Fetches the shard off the UI path, then on the UI thread decrypts, re-encrypts, renders,
     * saves and shares it, and finally swaps the backup button for the confirm button.
     */
    private fun backupShard(password: String) {
        val dialog: Dialog = ACProgressFlower.Builder(activity).direction(100).themeColor(
            Color.WHITE
        ).fadeColor(Color.DKGRAY).build()
        dialog.show()
        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            val app = requireActivity().application as BaseApp
            val walletApp = app.getWalletApplication
            val encrypted = walletApp.shardWalletService.getBackupShard()
            activity?.runOnUiThread {
                dialog.dismiss()
                // Null or empty ciphertext ends the attempt with a toast and leaves the buttons
                // unchanged, so the user can try again.
                if (encrypted.isNullOrEmpty()) {
                    activity?.runOnUiThread {
                        getString(R.string.backup_shard_get_failed).toast(requireContext())
                    }
                    return@runOnUiThread
                }
                val configKey = walletApp.localConfigService.localConfig!!
                // The shard arrives RSA-OAEP encrypted for this device, so the stored private key
                // must be present; a null config or key throws here.
                val shard = RSASignature.decryptOAEP(encrypted, configKey.privateKey!!)
                // The MD5 digest of the password, not the password itself, is the ECB key, so the
                // same password is needed to decrypt the exported shard.
                val encryptShardStr = AES.ecbEncrypt(shard, password.md5())
                encryptShardStr?.let {
                    // The QR side is half the screen width, for example 540 px on a 1080 px wide
                    // display.
                    val deviceWidth = requireContext().resources.displayMetrics.widthPixels
                    val bitmap =
                        QrCodeUtils.createQRCodeBitmap(it, deviceWidth / 2, deviceWidth / 2, "UTF-8", "H", "0", Color.BLACK, Color.WHITE)
                    // If QR creation returns null, shareImg stays null and the !! below throws.
                    val shareImg = bitmap?.run {
                        val deviceId = walletApp.deviceId!!
                        createShareShardQrCode(
                            this, deviceId
                        )
                    }
                    val config = app.getWalletApplication.localConfigService.localConfig!!
                    shareBackupShard(
                        saveBitmap(
                            shareImg!!, File(
                                context?.externalCacheDir, "${config.deviceUuid}.png"
                            )
                        )
                    )

                }
                // The buttons swap whenever ciphertext was fetched, whether or not encryption
                // produced output.
                viewBinding.confirmBtn.visibility = View.VISIBLE
                viewBinding.backupShardBtn.visibility = View.GONE
            }
        }
    }


    /**
     * FileOutputStream overwrites any existing file at this path; the same File is returned so it
     * can feed straight into shareBackupShard.
     */
    private fun saveBitmap(bitmap: Bitmap, shardFile: File): File {
        val fos = FileOutputStream(shardFile)

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        fos.flush()
        fos.close()
        return shardFile
    }

    private fun shareBackupShard(backupShardFile: File) {
        // Does nothing once the fragment has no context.
        val context = context ?: return
        // The authority is the package name plus .FileProvider, which has to match a declared
        // FileProvider whose paths cover the external cache dir.
        val imageUri: Uri = FileProvider.getUriForFile(
            context, "${context.packageName}.FileProvider", backupShardFile
        )
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        shareIntent.type = "image/png"
        // Grants the receiving app read access to the content URI; NEW_TASK lets the chooser start
        // from whatever context is held.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.putExtra(Intent.EXTRA_TEXT, "\u5206\u7247\u5907\u4efd")
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(
            Intent.createChooser(
                shareIntent, "Share Image"
            )
        )
    }

    /**
     * fromStart adds a one-second wait before the progress dialog; the retry button calls this
     * with the default, so retries wait too.
     */
    internal fun registerDevice(fromStart: Boolean = true) {
        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            if (fromStart) delay(1000)
            var dialog: Dialog? = null
            // The progress dialog is built on the UI thread and kept in a captured var, which both
            // registration callbacks use to dismiss it.
            activity?.runOnUiThread {
                dialog = ACProgressFlower.Builder(activity)
                    .direction(100)
                    .themeColor(
                        Color.WHITE
                    ).fadeColor(Color.DKGRAY).build()
                dialog?.show()
            }
            // If the fragment has lost its activity, registration is skipped entirely.
            val app = activity?.application as? BaseApp ?: return@launch

            // Success clears the failure flag and dismisses any open failure dialog; failure sets
            // the flag and tries to show the dialog.
            app.getWalletApplication.shardWalletService.registerAndCreateWallet(
                onSuccess = {
                    dialog?.dismiss()
                    shouldShowFailedDialog = false
                    failedDialog?.dismissAllowingStateLoss()
                },
                onFailed = {
                    dialog?.dismiss()
                    shouldShowFailedDialog = true
                    showFailedAlert()
                })

        }
    }


    private fun showFailedAlert() {
        // Shown only while RESUMED; otherwise the flag set in registerDevice lets onResume call
        // this again.
        if (lifecycle.currentState != Lifecycle.State.RESUMED) {
            return
        }
        // Stops a second dialog from stacking when onResume and a failure callback both reach
        // here.
        if (failedDialog?.dialog?.isShowing == true) {
            return
        }
        activity?.runOnUiThread {
            failedDialog = DialogFragment(R.layout.dialog_create_shard_failed)
            failedDialog?.show(childFragmentManager, "addressQr")
            failedDialog?.setStyle(
                DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Dialog_NoActionBar_MinWidth
            )
            CoroutineScope(Dispatchers.Main).launch {
                failedDialog?.viewLifecycleOwner?.lifecycle?.whenCreated {
                    // With cancel disabled and the close view hidden, the user can only finish the
                    // activity or retry registration.
                    failedDialog?.dialog?.setCancelable(false)
                    failedDialog?.dialog?.findViewById<View>(R.id.closeView)?.visibility = View.GONE
                    failedDialog?.dialog?.findViewById<View>(R.id.cancel_btn)?.setOnClickListener {
                        activity?.finish()
                    }
                    failedDialog?.dialog?.findViewById<View>(R.id.retry_btn)?.setOnClickListener {
                        registerDevice()
                    }
                }
            }
        }
    }


    /**
     * Draws a 1080x1300 card from top to bottom: title, wallet id, QR code, a tip panel with a
     * warning icon, then a logo and the app name; drawHeight tracks the running y position.
     */
    private fun createShareShardQrCode(getQRCodeBitmap: Bitmap, walletId: String): Bitmap {
        val width = 1080
        val height = 1300

        val margin = 45
        var text: String
        var drawHeight = 0f

        // RGB_565 has no alpha channel, so the translucent tip panel is blended onto the gradient
        // instead of being stored as transparency.
        var bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)

        val canvas = Canvas(bitmap)
        val paint = Paint()
        // Vertical gradient from the primary color at the top edge to primaryVariant at the
        // bottom.
        paint.shader = LinearGradient(
            0f,
            0f,
            0f,
            height.toFloat(),
            intArrayOf(
                resources.getColor(R.color.primary, null), resources.getColor(R.color.primaryVariant, null)
            ),
            null,
            Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

        val textPaint = TextPaint()
        textPaint.shader = null
        textPaint.color = Color.WHITE
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = margin.toFloat()
        text = getString(R.string.backup_shard)
        // Text wraps within 1080 - 2 * 45 = 990 px.
        var staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, width - margin * 2).build()
        val x = (width - staticLayout.width) / 2
        canvas.save()
        // The paint is center-aligned, so the origin goes to the layout's center: a 990 px layout
        // gives x = 45 and an origin at 540, 100 px from the top.
        canvas.translate(staticLayout.width / 2f + x, 100f)
        staticLayout.draw(canvas)
        canvas.restore()
        drawHeight += staticLayout.height

        //draw WalletId
        textPaint.color = Color.WHITE
        textPaint.textSize = margin.toFloat()
        val walletIdBuilder = StaticLayout.Builder.obtain(walletId, 0, walletId.length, textPaint, width - margin * 2)
        staticLayout = walletIdBuilder.build()
        // drawHeight did not include the title's 100 px offset, so the wallet id top is the title
        // height plus 145.
        drawHeight += 145f
        walletIdBuilder.setAlignment(Layout.Alignment.ALIGN_CENTER)
        val x1 = (width - staticLayout.width) / 2
        canvas.save()
        canvas.translate(staticLayout.width / 2f + x1, drawHeight)
        staticLayout.draw(canvas)
        canvas.restore()

        drawHeight += staticLayout.height


        drawHeight += margin
        // Centers the QR horizontally, for example (1080 - 540) / 2 = 270 for a 540 px code.
        val x4 = (width - getQRCodeBitmap.width) / 2f

        canvas.drawBitmap(getQRCodeBitmap, x4, drawHeight, paint)
        text = getString(R.string.bachup_shard_img_tips)
        drawHeight += getQRCodeBitmap.height + margin

        val drawableWidth = 30
        val icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_warning)!!
        textPaint.color = Color.DKGRAY
        // Tip text width leaves room for three margins and the icon: 1080 - 135 - icon width.
        staticLayout = StaticLayout.Builder.obtain(
            text, 0, text.length, textPaint, width - margin * 3 - icon.intrinsicWidth
        ).build()

        drawHeight += 15f
        val x5 = (width - staticLayout.width) / 2
        // Semi-transparent white with the shader cleared, so the panel is a flat fill rather than
        // part of the gradient.
        paint.color = Color.parseColor("#bbffffff")
        paint.setShader(null)
        paint.setStyle(Paint.Style.FILL)

        // The panel spans the inner margins and pads the tip text by 15 px above and below.
        val rect = RectF(
            margin.toFloat(),
            drawHeight - 15f,
            (width - margin).toFloat(),
            drawHeight + staticLayout.height + 15f
        )
        canvas.drawRect(rect, paint)
        // The icon sits 30 px inside the panel's left edge and is centered vertically within the
        // panel.
        icon.setBounds(
            (rect.left + drawableWidth * 1f).toInt(),
            (rect.top + (rect.height() - icon.intrinsicHeight) / 2).toInt(),
            (rect.left + drawableWidth * 1f).toInt() + icon.intrinsicWidth,
            (rect.top + (rect.height() - icon.intrinsicHeight) / 2).toInt() + icon.intrinsicHeight
        )
        icon.draw(canvas)

        canvas.save()
        canvas.translate(
            staticLayout.width / 2f + x5 + 10,
            drawHeight
        )
        staticLayout.draw(canvas)
        canvas.restore()

        // The footer starts 55 px below the tip panel.
        drawHeight = rect.bottom + 55
        val iconDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.logo_line) as VectorDrawable

        iconDrawable.setBounds(0, 0, 70, 70) // resize the drawable

        // The vector is rasterized at 70x70, then scaled with filtering to 100x100 for drawing.
        val scaledBitmap = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888)
        val canvas1 = Canvas(scaledBitmap)
        iconDrawable.draw(canvas1)
        textPaint.color = Color.WHITE
        text = getString(R.string.app_name)

        staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, width - margin * 2).build()
        val maxLineWidth = staticLayout.getLineWidth(0)
        // Rebuilt at the first line's width plus 10, so the layout width follows the app name
        // instead of the full 990 px.
        staticLayout = StaticLayout.Builder.obtain(
            text, 0, text.length, textPaint, maxLineWidth.toInt() + 10
        ).build()
        val x6 = (960 - staticLayout.width) / 2

        // prepare a scaled bitmap of the drawable
        val resizedIcon = Bitmap.createScaledBitmap(scaledBitmap, 100, 100, true)

        // draw the bitmap
        canvas.drawBitmap(
            resizedIcon, x6.toFloat(), drawHeight, null
        )
        canvas.save()
        // Places the text center right of the 100 px icon at x6 + 100 + half the line width, and
        // centers it vertically against the icon's 100 px height.
        canvas.translate(
            (x6 + 100 + maxLineWidth / 2).toFloat(),
            drawHeight + (100 - staticLayout.height) / 2
        )
        staticLayout.draw(canvas)
        canvas.restore()


        return bitmap
    }


}
