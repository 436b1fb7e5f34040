/*
 * Shows a strong-biometric prompt that unlocks a cipher from CryptographyManager. On success it
 * either encrypts the stored user password into shared preferences or clears that stored
 * ciphertext. Each show method first checks BIOMETRIC_STRONG availability, gets a cipher for the
 * key named by R.string.secret_key_name, and builds the prompt through createBiometricPrompt and
 * createPromptInfo. It passes the cipher as a CryptoObject so the success result carries it back.
 * The store and clear steps share the prefs file "biometric_prefs", private mode and key
 * "ciphertext_wrapper", so clearing reaches what storing wrote only while these stay identical.
 */
package com.dortara.wallet.collect.lib.common.biocrypto

import android.app.Activity
import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.dortara.android_base.R
import com.dortara.wallet.collect.lib.BaseApp

/**
 * 生物识别相关辅助实用工具函数，用于处理和加密密码
 * */
object BiometricPromptUtils {
    private const val TAG = "BiometricPromptUtils"

    /**
     * Wraps the optional AuthCallBack in a BiometricPrompt callback whose events run on the
     * activity's main-thread executor. Errors and rejected matches reach only callBack. On
     * success, callBack.processSuccess runs first and then the processSuccess lambda with the
     * result, so a listener hears of success before the token step runs. With a null callBack only
     * the lambda runs.
     */
    fun createBiometricPrompt(
        activity: FragmentActivity,
        callBack:AuthCallBack?=null,
        processSuccess: (BiometricPrompt.AuthenticationResult) -> Unit
    ): BiometricPrompt {
        val executor = ContextCompat.getMainExecutor(activity)
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                callBack?.onAuthenticationError()
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                callBack?.onAuthenticationFailed()
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                callBack?.processSuccess()
                processSuccess(result)
            }
        }
        return BiometricPrompt(activity, executor, callback)
    }

    /**
     * Both text arguments are string resource ids. PromptInfo requires negative button text when
     * device credentials are not allowed, and setConfirmationRequired asks the user to confirm
     * after a passive biometric such as a face match.
     */
    fun createPromptInfo(activity: Activity, closePromptInfoTitle: Int,cancel: Int):
            BiometricPrompt.PromptInfo = BiometricPrompt.PromptInfo.Builder().apply {
        setTitle(activity.getString(closePromptInfoTitle))
        setConfirmationRequired(true)
        setNegativeButtonText(activity.getString(cancel))
    }.build()

    fun showBiometricPromptForEncryption(
        cryptographyManager: CryptographyManager,
        activity: FragmentActivity,
        callBack:AuthCallBack?=null
    ) {
        // When strong biometrics are unavailable or not enrolled, the method returns without
        // showing a prompt and without calling callBack.
        val canAuthenticate = BiometricManager.from(activity.applicationContext)
            .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
            val secretKeyName = activity.getString(R.string.secret_key_name)
            // The cipher is initialized before the prompt and wrapped in a CryptoObject, and the
            // success result returns it in cryptoObject for encryptAndStoreServerToken.
            val cipher = cryptographyManager.getInitializedCipherForEncryption(secretKeyName)
            val biometricPrompt =
                createBiometricPrompt(activity,callBack) { authResult ->
                    encryptAndStoreServerToken(authResult, cryptographyManager, activity)
                }
            val promptInfo = createPromptInfo(activity,R.string.prompt_info_title,R.string.cancel)
            biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
        }
    }

    /**
     * Follows the same flow as showBiometricPromptForEncryption and differs only in the prompt
     * title resource; success also stores the encrypted password.
     */
    fun showBiometricPromptForOpen(
        cryptographyManager: CryptographyManager,
        activity: FragmentActivity,
        callBack:AuthCallBack?=null
    ) {
        val canAuthenticate = BiometricManager.from(activity.applicationContext)
            .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
            val secretKeyName = activity.getString(R.string.secret_key_name)
            val cipher = cryptographyManager.getInitializedCipherForEncryption(secretKeyName)
            val biometricPrompt =
                createBiometricPrompt(activity,callBack) { authResult ->
                    encryptAndStoreServerToken(authResult, cryptographyManager, activity)
                }
            val promptInfo = createPromptInfo(activity,R.string.open_prompt_info_title,R.string.cancel)
            biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
        }
    }

    /**
     * Does nothing when the result carries no cipher or no user password is set. Otherwise it
     * encrypts the password with the authenticated cipher and writes the wrapper under
     * "ciphertext_wrapper" in the private "biometric_prefs" file, the entry that
     * encryptAndClearServerToken clears.
     */
    private fun encryptAndStoreServerToken(
        authenticationResult: BiometricPrompt.AuthenticationResult,
        cryptographyManager: CryptographyManager,
        activity: FragmentActivity
    ) {
        authenticationResult.cryptoObject?.cipher?.apply {
            val token = (activity.application as BaseApp).getWalletApplication.localConfigService.userPassword
           if (token!=null){
               val encryptedServerTokenWrapper = cryptographyManager.encryptData(token, this)
               cryptographyManager.persistCiphertextWrapperToSharedPrefs(
                   encryptedServerTokenWrapper,
                   activity.applicationContext,
                   "biometric_prefs",
                   Context.MODE_PRIVATE,
                   "ciphertext_wrapper"
               )
           }
        }
    }

    /**
     * Uses the same availability check and key name as the store path, but success clears the
     * saved ciphertext instead of writing it.
     */
    fun showBiometricPromptForClear(cryptographyManager: CryptographyManager, activity: FragmentActivity,authResultCallBack:AuthCallBack?=null) {
        val canAuthenticate = BiometricManager.from(activity.applicationContext)
            .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
            val secretKeyName = activity.getString(R.string.secret_key_name)
            val cipher = cryptographyManager.getInitializedCipherForEncryption(secretKeyName)
            val biometricPrompt =
                createBiometricPrompt(activity,authResultCallBack) { authResult ->
                    encryptAndClearServerToken(authResult, cryptographyManager, activity)
                }

            val promptInfo =
                createPromptInfo(activity,R.string.close_prompt_info_title,R.string.cancel)
            biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
        }
    }

    private fun encryptAndClearServerToken(
        authenticationResult: BiometricPrompt.AuthenticationResult,
        cryptographyManager: CryptographyManager,
        activity: FragmentActivity
    ) {
        // Clears only when the result carries a cipher and a user password is set; the prefs file,
        // mode and key passed here must match those used when storing.
        authenticationResult.cryptoObject?.cipher?.apply {
            val token = (activity.application as BaseApp).getWalletApplication.localConfigService.userPassword
            if (token!=null){
                val secretKeyName = activity.getString(R.string.secret_key_name)
                cryptographyManager.clearCiphertextWrapper(
                    secretKeyName,
                    activity.applicationContext,
                    "biometric_prefs",
                    Context.MODE_PRIVATE,
                    "ciphertext_wrapper"
                )
            }

        }
    }
}
