package com.dortara.common.utils.cypto

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Digests of text given as lowercase hex.
 */
object OTP {
    /**
     * SHA-256 of the UTF-8 bytes of str, 64 hex digits.
     */
    fun getSHA256(str: String): String? {
        val digest = MessageDigest.getInstance("SHA-256")
        return toHex(digest.digest(str.toByteArray(StandardCharsets.UTF_8)))
    }

    /**
     * HMAC-SHA256 of the UTF-8 bytes of data with the UTF-8 bytes of key, 64 hex digits.
     */
    fun hmacSha256(data: String, key: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "HmacSHA256"))
        return toHex(mac.doFinal(data.toByteArray(StandardCharsets.UTF_8)))
    }

    private fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            sb.append(String.format("%02x", b))
        }
        return sb.toString()
    }
}
