/*
 * Supplies the user's password and mnemonic and handles authenticator-code display and
 * wrong-password notices.
 */
package com.dortara.common.services

interface UserConfigService {

    val userPassword: String
    fun showGoogleAuthenticatorArCode(codeStr: String, generateSecretKey: String)
    val mnemonicCode: String

    fun userPwdError()
}
