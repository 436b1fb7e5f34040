/*
 * Collects UI helpers for activities: password strength checks, dp/px conversion, coin icon
 * lookup, clipboard copy, handing files to other apps through a FileProvider content URI, and a
 * set of AlertDialog flows for per-address maintenance. The dialog methods chain into one another.
 * showHandleAddresTxnDialog sends null or Ethereum currencies to showChangeNonceAlert, which may
 * ask for a chain through showCurrencySelectDalog before opening showSyncTxStateDialog or
 * showNonceInputDialog. Other coins get a list offering sync, unspent clearing or, in debug
 * builds, an XLM reset. Confirmed actions end in calls on services reached through
 * BaseActivity.walletApplication, and nonce or sequence edits are queued as NonceFixTask records.
 */
package com.dortara.wallet.collect.lib.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.InputType
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.whenCreated

import com.dortara.android_base.R
import com.dortara.android_base.databinding.LayoutAddressInfoBinding
import com.dortara.common.db.NonceFixTask
import com.dortara.common.domain.GoCoinConfiguration
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetUnspent
import com.dortara.common.net.XrpLedgerResult
import com.dortara.common.services.NonceFixTaskService
import com.dortara.common.utils.CoroutineUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.dortara.wallet.collect.lib.pages.BaseActivity
import com.google.android.material.snackbar.Snackbar

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object Utils {

    /**
     * Each pattern is wrapped in .* because String.matches tests the whole string, so it succeeds
     * when at least one character of the class appears anywhere; for example "abc1" matches
     * REG_NUMBER.
     */
    val REG_NUMBER = ".*\\d+.*"
    val REG_UPPERCASE = ".*[A-Z]+.*"
    val REG_LOWERCASE = ".*[a-z]+.*"
    val REG_SYMBOL = ".*[~!@#\$%^&*()_+|<>,.?/:;'\\[\\]{}\"]+.*"

    /**
     * 检测密码是否符合要求，至少8位，且同时包含数字、大写字母、小写字母。
     * @param password 密码内容
     * @return 如果符合返回true,否则返回false
     */
    fun checkPassword(password: String?): Boolean {
        // A null password fails at once, before any length or pattern check.
        val pwd = password ?: return false
        if (pwd.length < 8) {
            return false
        }
        // level counts how many of the three classes are present, so only a score of exactly 3
        // passes: "Abcdefg1" passes, while "abcdefg1" scores 2 and fails; symbols are neither
        // required nor rejected.
        var level = 0
        if (pwd.matches(REG_NUMBER.toRegex()))
            level++
        if (pwd.matches(REG_LOWERCASE.toRegex()))
            level++
        if (pwd.matches(REG_UPPERCASE.toRegex()))
            level++
        return level == 3
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before toInt truncation rounds positive results to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun px2dip(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Same rounding in reverse: 100px at density 2.75 gives 36.36 + 0.5, which truncates to
        // 36dp.
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * 获取原生态大小
     */
    fun getRawSize(c: Context?, unit: Int, size: Float): Float {

        // With no context, system resources supply the display metrics; unit is one of the
        // TypedValue.COMPLEX_UNIT_* constants.
        val res = if (c == null) Resources.getSystem() else c.resources
        return TypedValue.applyDimension(unit, size, res.displayMetrics)
    }

    fun getResource(context: Context, imageName: String): Int {
        // getIdentifier returns 0 when the app package has no mipmap of that name, so callers must
        // treat 0 as not found.
        return context.resources.getIdentifier(
            imageName, "mipmap",
            context.packageName
        )
    }

    fun setCurrencyIcon(
        flag: String,
        chainView: TextView,
        context: Context,
        size: Float,
        padding: Float
    ) {
        // The flag is lowercased before lookup, so "BTC" and "btc" hit the same entry, and unknown
        // coins fall back to coin_unknown; the !! on the next line throws if the drawable cannot
        // be loaded.
        var flagIcon = Constants.COIN_RES[flag.lowercase()] ?: R.mipmap.coin_unknown
        val drawable = AppCompatResources.getDrawable(context, flagIcon)!!
        // Bounds must be set explicitly because setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, draws using the drawable's own bounds; the icon is a square
        // of size dp.
        drawable.setBounds(0, 0, dip2px(context, size), dip2px(context, size))
        chainView.setCompoundDrawables(drawable, null, null, null)
        chainView.compoundDrawablePadding = dip2px(context, padding)
    }

    fun getCurrencyIcon(
        flag: String,
        context: Context,
        size: Float
    ): Drawable {
        // Same lookup and fallback as setCurrencyIcon, but the drawable is returned with its
        // square bounds already set, so callers can place it directly.
        var flagIcon = Constants.COIN_RES[flag.lowercase()] ?: R.mipmap.coin_unknown
        val drawable = AppCompatResources.getDrawable(context, flagIcon)!!
        drawable.setBounds(0, 0, dip2px(context, size), dip2px(context, size))
        return drawable
    }

    // 复制文本到剪贴板
    fun copyText(context: Context, label: String, content: String) {
        // The nullable cast means that when the clipboard service is unavailable, nothing is
        // copied and no error is raised.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(label, content);
        clipboard?.setPrimaryClip(clip)
    }

    fun sendFile(file: File, activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for the authority built from the package name plus ".FileProvider".
        val contentUri = FileProvider.getUriForFile(
            activity,
            activity.applicationInfo?.packageName + ".FileProvider", file
        )
        intent.setDataAndType(
                contentUri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        )
        // What gets started is a chooser for ACTION_SEND, with the content URI as EXTRA_STREAM and
        // a wildcard type, so any app accepting a shared stream can receive the file.
        try {
            // 分享一个文件
            val intent7 = Intent()
            intent7.action = Intent.ACTION_SEND
            intent7.type = "*/*"
            intent7.putExtra(Intent.EXTRA_STREAM, contentUri)
            activity.startActivity(Intent.createChooser(intent7,
                    "Send file"))
        } catch (e: Exception) {
            // Only ActivityNotFoundException produces the "no app can open this" toast; any other
            // exception is caught and dropped silently.
            if (e is ActivityNotFoundException) {
                activity.getString(R.string.none_openable_app).toast(activity)
            }
        }
    }

    fun openFileAsExcel(file: File, activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Assigning flags replaces any earlier value, and the read and write grants are then added
        // so the receiving app can open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.
        FLAG_GRANT_READ_URI_PERMISSION)
        val contentUri = FileProvider.getUriForFile(
            activity,
            activity.applicationInfo?.packageName + ".FileProvider", file
        )
        intent.setDataAndType(
                contentUri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        )
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            if (e is ActivityNotFoundException) {
                activity.getString(R.string.none_openable_app).toast(activity)
            }
        }
    }

    /**
     * Same flow as openFileAsExcel, differing only in the CSV MIME type.
     */
    fun openFileAsCsv(file: File, activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.
        FLAG_GRANT_READ_URI_PERMISSION)
        val contentUri = FileProvider.getUriForFile(
            activity,
            activity.applicationInfo?.packageName + ".FileProvider", file
        )
        intent.setDataAndType(
                contentUri, "text/csv"
        )
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            if (e is ActivityNotFoundException) {
                activity.getString(R.string.none_openable_app).toast(activity)
            }
        }
    }

    /**
     * Same flow as openFileAsExcel, differing only in the zip MIME type.
     */
    fun openFileAsZip(file: File, activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.
        FLAG_GRANT_READ_URI_PERMISSION)
        val contentUri = FileProvider.getUriForFile(
            activity,
            activity.applicationInfo?.packageName + ".FileProvider", file
        )
        intent.setDataAndType(
                contentUri, "application/zip"
        )
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            if (e is ActivityNotFoundException) {
                activity.getString(R.string.none_openable_app).toast(activity)
            }
        }
    }

    /**
     * Same flow as openFileAsExcel, differing only in the plain-text MIME type.
     */
    fun openFileAsTxt(file: File, activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.
        FLAG_GRANT_READ_URI_PERMISSION)
        val contentUri = FileProvider.getUriForFile(
            activity,
            activity.applicationInfo?.packageName + ".FileProvider", file
        )
        intent.setDataAndType(
            contentUri, "text/plain"
        )
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            if (e is ActivityNotFoundException) {
                activity.getString(R.string.none_openable_app).toast(activity)
            }
        }
    }


    fun showHandleAddresTxnDialog(activity: BaseActivity, address: String, currency: String?) {
        val options = mutableListOf(activity.getString(R.string.sync_tx_stat))
        // Null and Ethereum currencies skip the list below and open the two-item sync or fix-nonce
        // menu instead.
        if(currency == null ){
            showChangeNonceAlert(activity, address, currency, true)
            return
        }else if (GoCoinHelper.isEthereum(currency)) {
            showChangeNonceAlert(activity, address, currency, true)
            return
        } else if (GoCoinHelper.isBitcoin(currency)) {
            // Position 1 is clear-unspent for Bitcoin or the XLM reset for debug XLM; any other
            // currency gets a list containing only the sync option at position 0.
            options.add(activity.getString(R.string.clear_unspent))
        } else if (currency == "XLM" && activity.walletApplication.isDebug) {
            options.add(activity.getString(R.string.reset_xlm_testnet_data))
        }
        AlertDialog.Builder(activity)
                .setTitle(address)
                .setItems(options.toTypedArray()) { _, which ->
                    when (which) {
                        0 -> {
                            // Within this listener currency is non-null, because the null case
                            // returned earlier.
                            showSyncTxStateDialog(activity, address, currency)
                        }
                        1 -> {
                            // A click on index 1 can only come from one of the two branches that
                            // added a second option, so these checks repeat those same conditions
                            // to pick the action.
                            if (GoCoinHelper.isBitcoin(currency)) {
                                showClearUnspentsDialog(activity, address, currency)
                            } else if (currency == "XLM" && activity.walletApplication.isDebug) {
                                showResetXlmDialog(activity, currency)
                            }
                        }

                    }
                }
                .create()
                .show()
    }



    /**
     * Both stores are changed only when the positive button is pressed: unspent outputs are
     * cleared for the address, then build record data is reset for that address and currency.
     */
    fun showClearUnspentsDialog(activity: BaseActivity, address: String, currency: String){
        AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.tips_clear_unspent_data))
                .setPositiveButton(R.string.confirmed) { _, _ ->
                    activity.walletApplication.unspentService.clearUnspend(address)
                    activity.walletApplication.recordService.resetBuildRecordData(address, currency)
                }
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show()
    }


    /**
     * 同步交易状态或修复 nonce 的对话框
     */

    fun showChangeNonceAlert(activity: BaseActivity, address: String, currency: String?, showClearPending: Boolean = false) {
        // In the menu branch the currency argument is ignored; both items first ask for a chain
        // through showCurrencySelectDalog and receive the chosen currency in the callback.
        if (showClearPending) {
            val items: MutableList<String> = mutableListOf(
                activity.getString(R.string.sync_tx_stat),
                activity.getString(R.string.fix_nonce)
            )
            AlertDialog.Builder(activity)
                .setTitle(address)
                .setItems(items.toTypedArray()) { _, index ->
                    when (index) {
                        0 -> {
                           showCurrencySelectDalog(activity, address) { act, addr, cur ->
                               showSyncTxStateDialog(act, addr, cur)
                           }
                        }
                        1 -> {
                            showCurrencySelectDalog(activity, address) { act, addr, cur ->
                                showNonceInputDialog(act, addr, cur)
                            }
                        }
                    }
                }
                .create()
                .show()
            return
        } else {
            // The confirm branch uses the given currency when it is non-empty, and otherwise asks
            // for a chain before opening the nonce input.
            AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.tips_fix_nonce))
                .setPositiveButton(R.string.confirmed) { _, _ ->
                    if (!currency.isNullOrEmpty()) {
                        showNonceInputDialog(activity, address, currency)
                    } else {
                        showCurrencySelectDalog(activity, address) { act, addr, cur ->
                            showNonceInputDialog(act, addr, cur)
                        }
                     }
                }
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show()
        }
    }


    private fun showCurrencySelectDalog(activity: BaseActivity, address: String, callback: (BaseActivity, String, String) -> Unit) {
        val configurations: Iterable<GoCoinConfiguration> =
                GoCoinHelper.coinConfigurations
        // Only main Ethereum-type currencies from the coin configurations are offered; the clicked
        // index maps back into this same list, so its order must not change between building and
        // clicking. An empty list shows a titled dialog with no items.
        val options = configurations
                .filter {GoCoinHelper.isEthereum(it.currency) && GoCoinHelper.isMainCurrency(it.currency)}
                .map{ coinConfiguration: GoCoinConfiguration -> coinConfiguration.currency }
        AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.choose_chain))
                .setItems(options.toTypedArray()) { _, which ->
                  callback(activity, address, options[which])
                }
                .create()
                .show()
    }

    /**
     * The completion toast appears as soon as unblockCollect returns, on the click thread.
     */
    internal fun showSyncTxStateDialog(activity: BaseActivity, address: String, currency: String) {
        AlertDialog.Builder(activity)
                .setMessage(R.string.sync_tx_state_dialog)
                .setPositiveButton(R.string.confirmed) { _, _ ->
                    activity.walletApplication.recordService.unblockCollect(
                            address, currency)
                    Toast.makeText(activity, R.string.complete, Toast.LENGTH_SHORT).show()
                }
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show()
    }


    internal fun showNonceInputDialog(baseActivity: BaseActivity, address: String, currency: String?) {
        val input = EditText(baseActivity)
        // The numeric keyboard limits what can be typed, but empty text or a value too large for
        // Long still fails toLongOrNull and becomes -1.
        input.inputType = InputType.TYPE_CLASS_NUMBER
        AlertDialog.Builder(baseActivity)
                .setTitle(baseActivity.getString(R.string.type_nonce))
                .setView(input)
                .setPositiveButton(R.string.confirmed) { _, _ ->
                    val nonce = input.text.toString().toLongOrNull() ?: -1L
                    // A negative parse shows a Snackbar and reopens this dialog, so it keeps
                    // prompting until it gets a valid number or the user cancels. For example,
                    // empty input gives -1 and a new prompt, while "12" queues a task with nonce
                    // 12.
                    if (nonce < 0) {
                        Snackbar.make(baseActivity.window.decorView, baseActivity.getString(R.string.tips_nonce_must_gt_0), Snackbar.LENGTH_SHORT).show()
                        showNonceInputDialog(
                            baseActivity, address, currency)
                    } else {
                        // The task is queued with the given currency; a null one is stored as "".
                        val nonceFixTaskService = NonceFixTaskService(baseActivity.walletApplication)
                        val nonceFixTask = NonceFixTask()
                        nonceFixTask.currency = currency ?: ""
                        nonceFixTask.address = address
                        nonceFixTask.nonce = nonce
                        nonceFixTaskService.newTask(nonceFixTask)
                    }
                }
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show()
    }


    fun showAddressInfo(context: Activity, address: String, currency: String? = null, balance: String? = null, addressKey: String? = null) {
        // The cast throws ClassCastException if the activity passed in is not a BaseActivity.
        val mContext = context as BaseActivity
        val infoDialog = DialogFragment(R.layout.dialog_globle_custom)
        infoDialog.show(mContext.supportFragmentManager, "addressQr")
        infoDialog.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Dialog_NoActionBar_MinWidth)
        val screenWidth = mContext.resources.displayMetrics.widthPixels
        // Integer division comes first, so the QR side is two thirds of the screen width rounded
        // down: 1080 gives 720, and 1000 gives 333 * 2 = 666.
        val qrWidth = (screenWidth / 3) * 2
        CoroutineScope(Dispatchers.Main).launch {
            // View lookups are deferred to a Main-dispatcher coroutine and suspended until the
            // fragment's view lifecycle reaches CREATED, so the dialog's views can be found.
            infoDialog.viewLifecycleOwner.lifecycle.whenCreated {
                infoDialog.dialog?.findViewById<View>(R.id.confirm_button)?.setOnClickListener {
                    infoDialog.dismiss()
                }
                infoDialog.dialog?.findViewById<View>(R.id.closeView)?.setOnClickListener {
                    infoDialog.dismiss()
                }
                val qrImg = infoDialog.dialog?.findViewById<ImageView>(R.id.imageView)
                // The first QR code always encodes the address exactly as passed in.
                qrImg?.setImageBitmap(QrCodeUtils.createQRCodeBitmap(address, qrWidth, qrWidth, "UTF-8", "H", "0", Color.BLACK, Color.WHITE))
                val binding = LayoutAddressInfoBinding.inflate(mContext.layoutInflater, null, false)
                val customView = infoDialog.dialog?.findViewById<FrameLayout>(R.id.customViewContainer)
                customView?.addView(binding.root)
                binding.addressView.text = address
                binding.currencyView.text = currency
                // A null balance or null currency hides its row; a non-null value is written into
                // the matching view.
                balance?.also { binding.balanceView.text = it }?: also { binding.rowBalance.visibility = View.GONE }
                currency?.also {  binding.currencyView.text = it }?: also { binding.rowCurrency.visibility = View.GONE }
                addressKey?.also {  binding.addressKey.text = it }
                // Only BCH shows the toggle, and it starts by labelling the displayed address as
                // the cash form.
                if (currency == "BCH") {
                    binding.changeView.visibility = View.VISIBLE
                    binding.addressKey.text = context.getString(R.string.cash_address)
                }
                binding.changeView.setOnClickListener {
                    if (currency == "BCH") {
                        // The toggle reads the form from the displayed text: text with a colon is
                        // converted with cashAddressToLegacy and relabelled as legacy, and text
                        // without one is restored to the original address. The QR code is redrawn
                        // in both cases.
                        if (binding.addressView.text.contains(":")) {
                            println("cashAddress:$address")
                            val retVal = GoCoinHelper.cashAddressToLegacy(address)
                            binding.addressKey.text = context.getString(R.string.legancy_address)
                            binding.addressView.text = retVal
                            qrImg?.setImageBitmap(QrCodeUtils.createQRCodeBitmap(retVal, qrWidth, qrWidth, "UTF-8", "H", "0", Color.BLACK, Color.WHITE))
                        } else {
                            binding.addressKey.text = context.getString(R.string.cash_address)
                            binding.addressView.text = address
                            qrImg?.setImageBitmap(QrCodeUtils.createQRCodeBitmap(address, qrWidth, qrWidth, "UTF-8", "H", "0", Color.BLACK, Color.WHITE))
                        }
                    }
                }
            }
        }
    }

    /**
     * Same validation and task queueing as showNonceInputDialog, but with a sequence title and a
     * non-null currency that is stored as given.
     */
    fun showChangeSeqAlert(baseActivity: BaseActivity, address: String, currency: String) {
        val input = EditText(baseActivity)
        input.inputType = InputType.TYPE_CLASS_NUMBER
        AlertDialog.Builder(baseActivity)
                .setTitle(baseActivity.getString(R.string.type_seq))
                .setView(input)
                .setPositiveButton(R.string.confirmed) { _, _ ->
                    val nonce = input.text.toString().toLongOrNull() ?: -1L
                    if (nonce < 0) {
                        Snackbar.make(baseActivity.window.decorView, baseActivity.getString(R.string.tips_nonce_must_gt_0), Snackbar.LENGTH_SHORT).show()
                        showNonceInputDialog(
                            baseActivity, address, currency)
                    } else {
                        val nonceFixTaskService = NonceFixTaskService(baseActivity.walletApplication)
                        val nonceFixTask = NonceFixTask()
                        nonceFixTask.currency = currency
                        nonceFixTask.address = address
                        nonceFixTask.nonce = nonce
                        nonceFixTaskService.newTask(nonceFixTask)
                    }
                }
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show()

        // 查询 XRP 账户当前序号，输入框为空时自动填入
        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            // The ledger query always asks for "XRP", whatever currency argument was passed.
            val result = ApiService.rpc.getXrpLedger(Params(
                ParamsGetUnspent(address = address,currency =  "XRP")
            ))
            // On a failed result the input is left as it is.
            if (result.success) {
                baseActivity.runOnUiThread {
                    // The empty check keeps a value the user has already typed from being
                    // overwritten when the reply arrives; the cast to XrpLedgerResult throws if
                    // data holds another type.
                    if (input.text.isNullOrEmpty()) {
                        input.setText((result.data as XrpLedgerResult).sequence.toString())
                    }
                }
            }
        }

    }

    fun showResetXlmDialog(baseActivity: BaseActivity, currency: String) {
        // The XLM and debug check is repeated here, so a direct call with any other currency or in
        // a non-debug build shows nothing.
        if (currency == "XLM" && baseActivity.walletApplication.isDebug) {
            AlertDialog.Builder(baseActivity)
                .setMessage(baseActivity.getString(R.string.tips_reset_xlm_testnet_data))
                .setPositiveButton(R.string.confirmed) { _, _ ->
                    val res = baseActivity.walletApplication.resetXlmTestnetData()
                    // The Boolean returned by resetXlmTestnetData chooses between the complete and
                    // failed messages.
                    Toast.makeText(
                        baseActivity,
                        if (res) baseActivity.getString(R.string.complete) else baseActivity.getString(
                            R.string.failed
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show()
        }
    }

}
