/*
 * Runs biometric unlock on a restarted app with a shadowed BiometricManager that reports strong
 * biometrics. Before launch, the test stores the password, encrypted with a cipher from
 * CryptographyManager, in the biometric_prefs preferences. When the password screen calls
 * authenticate, AnsweringPrompt keeps a success callback, and the test fires it so the screen can
 * decrypt the password and start home.
 */
package com.dortara.wallet.collect.lib.pages

import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import android.os.PowerManager
import cn.dortara.android.AppHost
import cn.dortara.android.activities.HomeActivity
import com.dortara.android_base.R
import com.dortara.approval.core.StandInApp
import com.dortara.wallet.collect.lib.common.biocrypto.CryptographyManager
import java.util.concurrent.Executor
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

/**
 * Biometric unlock where it is enabled: after a restart the password screen asks for the
 * fingerprint at once, and the prompt's success (with its CryptoObject) decrypts the password and
 * opens home.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BiometricUnlockTest.AnsweringPrompt::class])
class BiometricUnlockTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    /**
     * Robolectric's BiometricPrompt shadow, whose success answers without the CryptoObject; the
     * system answers with the one authenticated, and so does this one.
     */
    @Implements(className = "android.hardware.biometrics.BiometricPrompt", minSdk = 28, isInAndroidSdk = false)
    class AnsweringPrompt : ShadowBiometricPrompt() {
        @Implementation
        override fun authenticate(crypto: BiometricPrompt.CryptoObject, cancel: CancellationSignal, executor: Executor, callback: BiometricPrompt.AuthenticationCallback) {
            // super runs first so the base shadow still records the call, and then the success is
            // kept for the test to fire later.
            super.authenticate(crypto, cancel, executor, callback)
            // success is held on the companion, so each authenticate call replaces the closure
            // from any earlier one.
            success = {
                executor.execute {
                    // The result is built by reflection from the CryptoObject the screen passed
                    // in, with 0 as the int argument, and it is delivered on the screen's own
                    // executor.
                    callback.onAuthenticationSucceeded(ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult::class.java,
                        from(BiometricPrompt.CryptoObject::class.java, crypto), from(Int::class.javaPrimitiveType, 0)))
                }
            }
        }

        companion object { var success: (() -> Unit)? = null }
    }

    @Test
    fun theFingerprintUnlocksAfterARestart() {
        AppHost.register(unlock = false)
        shadowOf(AppHost.app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(AppHost.app.packageName, true)
        Shadow.extract<ShadowBiometricManager>(AppHost.app.getSystemService(BiometricManager::class.java)).apply {
            // With canAuthenticate true and BIOMETRIC_STRONG as the type, the app sees a usable
            // strong biometric.
            setCanAuthenticate(true)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
        // enabled: the password encrypted with the biometric key, as the settings switch keeps it
        val crypto = CryptographyManager()
        val cipher = crypto.getInitializedCipherForEncryption(AppHost.app.getString(R.string.secret_key_name))
        // The state is written under that key name and under biometric_prefs/ciphertext_wrapper
        // before launch, so it is in place when the password screen starts.
        crypto.persistCiphertextWrapperToSharedPrefs(crypto.encryptData(StandInApp.PASSWORD, cipher), AppHost.app,
            "biometric_prefs", Context.MODE_PRIVATE, "ciphertext_wrapper")

        AppHost.launch()
        AppHost.pressProceedAnyway()
        AppHost.idle(2000)
        // The check screen must be showing before the prompt is answered, because success stays
        // null until authenticate is called, and !! would then fail the test.
        assertTrue(AppHost.showing() is PasswordCheckActivity)
        AnsweringPrompt.success!!()
        // The test polls every 10 ms for up to 30 s until the unlock starts another activity.
        AppHost.until(30_000, 10) { shadowOf(AppHost.app).peekNextStartedActivity() != null }
        assertTrue(AppHost.showing() is HomeActivity)
    }
}
