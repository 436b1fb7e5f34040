package com.dortara.common.utils.cypto

import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES in ECB mode with PKCS#5 padding. The key is a hex digest (the callers pass an MD5 or a
 * SHA-256 in hex), decoded to 16 or 32 bytes, so AES-128 or AES-256. The ciphertext is kept as
 * Base64 text. A wrong key makes ecbDecrypt throw (bad padding) in nearly every case.
 */
object AES {
    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"

    fun ecbEncrypt(data: String, key: String): String {
        return ecbEncrypt(data.toByteArray(StandardCharsets.UTF_8), key)
    }

    fun ecbEncrypt(data: ByteArray, key: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key))
        return Base64.encode(cipher.doFinal(data))
    }

    fun ecbDecrypt(data: String, key: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key))
        return String(cipher.doFinal(Base64.decode(data)), StandardCharsets.UTF_8)
    }

    private fun secretKey(key: String): SecretKeySpec {
        require(key.length % 2 == 0 && key.all { Character.digit(it, 16) >= 0 }) { "AES key must be hex" }
        val bytes = ByteArray(key.length / 2) {
            ((Character.digit(key[it * 2], 16) shl 4) or Character.digit(key[it * 2 + 1], 16)).toByte()
        }
        return SecretKeySpec(bytes, "AES")
    }
}
