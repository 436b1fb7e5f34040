package com.dortara.wallet.collect.lib.pages

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.PowerManager
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.dortara.android.AppHost
import cn.dortara.android.activities.Screens
import cn.dortara.android.activities.HomeActivity
import com.dortara.android_base.R
import com.dortara.approval.core.StandInApp
import com.dortara.approval.core.common.utils.GoogleAuthenticator
import com.dortara.common.serverTime
import com.dortara.common.utils.cypto.AES
import com.dortara.common.utils.cypto.OTP
import com.dortara.wallet.collect.lib.common.QrCodeUtils
import java.io.File
import org.apache.commons.codec.binary.Base32
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The setup wizard from a fresh install to the home screen, on the screens, against the dispatch
 * server stand-in; each step first shows its refusal, then goes on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
open class SetupWizardTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    open val skipsTheMnemonic = false
    private lateinit var wizard: Activity

    private fun <T : View> view(id: Int): T = wizard.findViewById<T>(id)!!
    private fun type(id: Int, text: String) = view<EditText>(id).setText(text)
    private fun step() = view<TextView>(R.id.stepCountView).text.toString()

    /** Presses the wizard's button; gives the snackbar's message, if one shows (then lets it go). */
    private fun next(): String? {
        Finger.press(view(R.id.confirmBtn))
        AppHost.idle(100)
        return snackbar().also { AppHost.idle(4000) }
    }

    private fun snackbar(): String? =
        wizard.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.takeIf { it.isShown }?.text?.toString()

    /** Taps the word cells of [list] in the order of [words], each shown whole on the screen. */
    private fun tap(list: Int, words: List<String>) = words.forEach { word ->
        AppHost.idle(50)
        val cells = (0 until view<RecyclerView>(list).childCount).map { view<RecyclerView>(list).getChildAt(it) }
        val cell = cells.first { it.findViewById<TextView>(R.id.code_view)!!.text == word }
        val seen = Rect()
        assertTrue(word, cell.isShown && cell.getGlobalVisibleRect(seen) && seen.width() == cell.width && seen.height() == cell.height && !seen.isEmpty)
        Finger.press(cell)
    }

    /** The word cells of [list]: each word on one line of its cell. */
    private fun cellWords(list: Int): List<String> = (0 until view<RecyclerView>(list).childCount).map {
        val word = view<RecyclerView>(list).getChildAt(it).findViewById<TextView>(R.id.code_view)!!
        assertTrue(word.text.toString(), word.isShown && word.width > 0 && word.lineCount == 1)
        word.text.toString()
    }

    private fun screenshot(name: String) = AppHost.screenshot(wizard, File("../setup-$name.png"))

    @Test
    fun setupWizardRegistersTheDeviceAndOpensHome() {
        val app = AppHost.app.getWalletApplication
        // the device lets the app run unrestricted (else home asks for it in the system settings)
        shadowOf(AppHost.app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(AppHost.app.packageName, true)
        AppHost.launch()
        AppHost.pressProceedAnyway()
        AppHost.idle(2000)
        wizard = AppHost.showing()
        assertTrue(wizard is WalletIntialActivity)

        // 1. the password: the rules shown decide whether Next works, and both entries must match
        type(R.id.pwdEditView, "abcdefgh")
        assertEquals(listOf(true, false, true, false),
            listOf(R.id.tipsViewMinLengh, R.id.tipsViewUpperCase, R.id.tipsViewLowerCase, R.id.tipsViewNumber)
                .map { (view<View>(it) as Checkable).isChecked })
        type(R.id.confirmPwdEditView, "abcdefgh")
        assertEquals(wizard.getString(R.string.tips_pwd_length_rule), next())
        type(R.id.pwdEditView, StandInApp.PASSWORD)
        type(R.id.confirmPwdEditView, StandInApp.PASSWORD + "2")
        assertEquals(wizard.getString(R.string.tips_two_pwds_not_same), next())
        type(R.id.confirmPwdEditView, StandInApp.PASSWORD)
        assertEquals(null, next())
        assertEquals("2/4", step())

        // 2. the Google code: the QR holds the otpauth URL; a short or wrong code is refused
        val url = Screens.qrText((view<ImageView>(R.id.imageView).drawable as BitmapDrawable).bitmap)
        assertTrue(url, url.startsWith("otpauth://totp/"))
        val secret = url.substringAfter("secret=")
        val step = serverTime() / 1000 / 30
        val codes = (step - 2..step + 2).map { GoogleAuthenticator.verifyCode(Base32().decode(secret), it) }
        type(R.id.inputGoogleCodeView, codes[2].take(5))
        assertEquals(wizard.getString(R.string.google_code_format_error), next())
        type(R.id.inputGoogleCodeView, (0..9).map { "$it".repeat(6) }.first { it !in codes })
        assertEquals(wizard.getString(R.string.google_code_error), next())
        type(R.id.inputGoogleCodeView, codes[2])
        assertEquals(null, next())
        assertEquals("3/4", step())

        // 3. the mnemonic: a new wallet's 12 words show; tapped back in a wrong order they are
        // refused, in order they are taken (or the skip dialog goes on without them)
        AppHost.until { view<RecyclerView>(R.id.mnemonicCodeList).childCount == 12 }
        val words = cellWords(R.id.mnemonicCodeList)
        screenshot("mnemonic-shown")
        assertEquals(app.getMnemonicCode(), words.joinToString(" "))
        if (skipsTheMnemonic) {
            Finger.press(view(R.id.skipBtn))
            Finger.press(AppHost.showingDialog()!!.findViewById(R.id.confirm_button)!!)
        } else {
            assertEquals(null, next())
            screenshot("mnemonic-dialog")
            assertEquals(wizard.getString(R.string.confirm_mnemonic_written),
                AppHost.showingDialog()!!.findViewById<TextView>(R.id.warningTips)!!.text.toString())
            Finger.press(AppHost.showingDialog()!!.findViewById(R.id.confirm_button)!!)
            screenshot("mnemonic-to-pick")
            tap(R.id.mnemonicRamdomOrderedList, listOf(words[1], words[0]) + words.drop(2).take(7))
            screenshot("mnemonic-9-picked")
            // a picked word's Clear puts it back among the remaining ones
            Finger.press(view<RecyclerView>(R.id.inputCodeView2).getChildAt(8).findViewById(R.id.code_clear)!!)
            assertEquals(listOf(words[1], words[0]) + words.slice(2..7), cellWords(R.id.inputCodeView2))
            tap(R.id.mnemonicRamdomOrderedList, words.drop(8))
            assertEquals(wizard.getString(R.string.mnemonic_error), next())
            Finger.press(view(R.id.icClear))
            tap(R.id.mnemonicRamdomOrderedList, words)
            assertEquals(words, cellWords(R.id.inputCodeView2))
            screenshot("mnemonic-picked")
            assertEquals(null, next())
        }
        assertEquals("4/4", step())

        // 4. the registration code: a refused one shows aoth_failed; a scanned one (hyphens
        // stripped) registers the device and opens home
        type(R.id.regCodeEditView, "standincodex")
        Finger.press(view(R.id.confirmBtn))
        AppHost.until(stepMs = 10) { snackbar() != null }
        assertEquals(wizard.getString(R.string.aoth_failed, "authorization code refused"), snackbar())
        AppHost.idle(4000)
        val code = File.createTempFile("regcode", ".png")
        code.outputStream().use {
            QrCodeUtils.createQRCodeBitmap("STAN-DINC-ODEA", 300, 300, "UTF-8", "H", "2", Color.BLACK, Color.WHITE)!!
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }
        System.setProperty("qrscan.image", code.path)
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CAMERA)
        Finger.press(view(R.id.qrScanner))
        val scanIntent = shadowOf(AppHost.app).nextStartedActivity
        val scan = Robolectric.buildActivity(QrcodeScanActivity::class.java, scanIntent).setup()
        AppHost.until { scan.get().isFinishing }
        shadowOf(wizard).receiveResult(scanIntent, shadowOf(scan.get()).resultCode, shadowOf(scan.get()).resultIntent)
        scan.pause().stop().destroy()
        assertEquals("STANDINCODEA", view<EditText>(R.id.regCodeEditView).text.toString())
        Finger.press(view(R.id.confirmBtn))
        AppHost.until(stepMs = 10) { shadowOf(AppHost.app).peekNextStartedActivity() != null }
        assertTrue(AppHost.showing() is HomeActivity)

        // afterwards: registered, the config saved encrypted under the password, and, once the
        // background service the home screen starts has run, the session up and the addresses made
        Finger.runBackService()
        AppHost.until(60_000) { app.authResult != null }
        val saved = app.localConfigService.localConfigDao.queryForAll().single()
        assertTrue(saved.registered == true)
        assertEquals(secret, AES.ecbDecrypt(saved.googleKey!!, OTP.getSHA256(StandInApp.PASSWORD + saved.updateTime)!!))
        assertTrue(AppHost.server.awaitAuthenticated(saved.deviceUuid, 1000) != null)
        val currencies = app.addressService.feeAddressList.map { it.currency }
        assertTrue(app.coinConfigList.map { it.currency }.all { it in currencies })
    }
}

/** The same wizard, its mnemonic step left through the skip dialog (a fresh install: its own JVM). */
class SetupWizardSkipTest : SetupWizardTest() {
    override val skipsTheMnemonic = true
}
