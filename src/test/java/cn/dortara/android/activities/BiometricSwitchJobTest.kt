/*
 * Drives the settings screen's biometric switch, with the prompt shadow standing in for the
 * fingerprint prompt. Turning the switch on must store a ciphertext in shared preferences. The
 * keystore key decrypts that ciphertext to StandInApp.PASSWORD. Turning the switch off again must
 * remove it. The row styling is checked first.
 */
package cn.dortara.android.activities

import cn.dortara.android.AppHost
import com.dortara.approval.core.StandInApp
import com.dortara.wallet.collect.lib.common.biocrypto.CryptographyManager
import com.dortara.wallet.collect.lib.pages.BiometricUnlockTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.dortara.android_base.R as BaseR

/** Settings: the biometric switch keeps the password encrypted under the keystore; off clears it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BiometricUnlockTest.AnsweringPrompt::class])
class BiometricSwitchJobTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun biometricSwitchEncryptsThePasswordAndOffClearsIt() {
        val rows = openSettings().fragmentSetBinding
        val switch = rows.bioLogin
        // the switch's row and "Change password" read like the other rows: their text colour and size, the row's width
        assertEquals(List(2) { rows.runningLog.let { listOf(it.currentTextColor, it.textSize, it.width) } },
            listOf(switch, rows.changePwd).map { listOf(it.currentTextColor, it.textSize, it.width) })
        val app = AppHost.app
        val crypto = CryptographyManager()
        // Reads the wrapper kept under "ciphertext_wrapper" in "biometric_prefs". The final
        // assertion expects null here once the switch is off.
        fun stored() = crypto.getCiphertextWrapperFromSharedPrefs(app, "biometric_prefs", 0, "ciphertext_wrapper")
        fun flipWithFinger() {
            switch.performClick()
            AppHost.idle()
            // The prompt shadow keeps the success callback of the prompt the click opened. The !!
            // throws if the click opened no prompt, so every flip must ask for a finger.
            BiometricUnlockTest.AnsweringPrompt.success!!()
            AppHost.idle()
        }
        assertFalse(switch.isChecked)
        flipWithFinger()
        assertTrue(switch.isChecked)
        val wrapper = stored()!!
        // Decryption needs the initialization vector stored beside the ciphertext and the key
        // named by secret_key_name.
        val cipher = crypto.getInitializedCipherForDecryption(app.getString(BaseR.string.secret_key_name), wrapper.initializationVector)
        assertEquals(StandInApp.PASSWORD, crypto.decryptData(wrapper.ciphertext, cipher))

        // Turning the switch off goes through the prompt as well.
        flipWithFinger()
        assertFalse(switch.isChecked)
        assertNull(stored())
    }
}
