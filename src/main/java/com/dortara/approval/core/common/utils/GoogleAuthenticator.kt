package com.dortara.approval.core.common.utils

import java.net.URLEncoder
import java.nio.ByteBuffer
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.apache.commons.codec.binary.Base32

/**
 * Time-based one-time passwords as authenticator apps make them (RFC 6238): HMAC-SHA1 over the
 * number of 30-second steps since the epoch, 6 digits, the secret shared as Base32 text.
 */
object GoogleAuthenticator {
    private const val SECRET_SIZE = 20
    private const val TIME_STEP_SECONDS = 30L
    private const val DIGITS = 6

    /**
     * Steps before and after the current one that are still accepted, for clock drift.
     */
    private const val WINDOW = 1

    /**
     * A new random secret of 160 bits as Base32 text without padding.
     */
    fun generateSecretKey(): String? {
        val buffer = ByteArray(SECRET_SIZE)
        SecureRandom().nextBytes(buffer)
        return Base32().encodeToString(buffer).trimEnd('=')
    }

    /**
     * The otpauth URL an authenticator app reads from a QR code.
     */
    fun getQRBarcodeURL(user: String, secret: String): String {
        val label = URLEncoder.encode(user, "UTF-8").replace("+", "%20")
        return "otpauth://totp/$label?secret=$secret"
    }

    /**
     * Whether code is the code of secret at timeMillis or within WINDOW steps of it.
     */
    fun authcode(code: String, secret: String, timeMillis: Long): Boolean {
        val trimmed = code.trim()
        if (trimmed.length != DIGITS || !trimmed.all { it in '0'..'9' }) return false
        val key = Base32().decode(secret)
        val step = timeMillis / 1000 / TIME_STEP_SECONDS
        for (i in -WINDOW..WINDOW) {
            if (verifyCode(key, step + i) == trimmed) {
                return true
            }
        }
        return false
    }

    /**
     * The code of key at the given step (seconds since the epoch / 30), 6 digits with leading
     * zeros.
     */
    fun verifyCode(key: ByteArray, timeStep: Long): String {
        val data = ByteBuffer.allocate(8).putLong(timeStep).array()
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(key, "HmacSHA1"))
        val hash = mac.doFinal(data)
        // dynamic truncation (RFC 4226, 5.3)
        val offset = hash[hash.size - 1].toInt() and 0xf
        val binary = ((hash[offset].toInt() and 0x7f) shl 24) or
                ((hash[offset + 1].toInt() and 0xff) shl 16) or
                ((hash[offset + 2].toInt() and 0xff) shl 8) or
                (hash[offset + 3].toInt() and 0xff)
        return (binary % 1_000_000).toString().padStart(DIGITS, '0')
    }
}
