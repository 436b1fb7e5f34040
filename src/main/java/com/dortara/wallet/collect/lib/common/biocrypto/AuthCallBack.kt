/*
 * Receives a biometric prompt's error, rejected-match and success outcomes.
 */
package com.dortara.wallet.collect.lib.common.biocrypto

interface AuthCallBack {
    fun onAuthenticationError()

    fun onAuthenticationFailed()

    fun processSuccess()
}
