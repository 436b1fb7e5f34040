package com.dortara.common.utils.cypto

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.Signature
import java.security.spec.MGF1ParameterSpec
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

/**
 * SHA256withRSA signatures and RSA-OAEP encryption. Keys are Base64 text (private PKCS#8, public
 * X.509), signatures are Base64 text.
 */
object RSASignature {
    private const val SIGN_ALGORITHM = "SHA256withRSA"
    private const val OAEP_TRANSFORMATION = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding"

    // SHA-256 for both the label hash and MGF1 (the JCA default would take SHA-1 for MGF1)
    private val oaepSpec = OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT)

    /**
     * Signs the content, encoded in the given charset. Returns an empty string when there is no
     * key or signing fails.
     */
    fun signBySHA256WithRSA(content: String, privateKey: String?, charset: String): String {
        if (privateKey.isNullOrEmpty()) return ""
        return try {
            val signature = Signature.getInstance(SIGN_ALGORITHM)
            signature.initSign(RSAEncrypt.strToPrivateKey(privateKey))
            signature.update(content.toByteArray(Charset.forName(charset)))
            Base64.encode(signature.sign())
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Checks a Base64 signature of the UTF-8 content; false for a bad signature or key.
     */
    fun verifyBySHA256WithRSA(content: String, sign: String, publicKey: String): Boolean {
        return try {
            val signature = Signature.getInstance(SIGN_ALGORITHM)
            signature.initVerify(RSAEncrypt.strToPublicKey(publicKey))
            signature.update(content.toByteArray(StandardCharsets.UTF_8))
            signature.verify(Base64.decode(sign))
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun encryptOAEP(data: ByteArray, publicKey: String): ByteArray {
        val cipher = Cipher.getInstance(OAEP_TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, RSAEncrypt.strToPublicKey(publicKey), oaepSpec)
        return cipher.doFinal(data)
    }

    /**
     * data is the Base64 text of the ciphertext.
     */
    fun decryptOAEP(data: String, privateKey: String): ByteArray {
        val cipher = Cipher.getInstance(OAEP_TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, RSAEncrypt.strToPrivateKey(privateKey), oaepSpec)
        return cipher.doFinal(Base64.decode(data))
    }
}
