package com.dortara.common.utils.cypto

import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.interfaces.RSAKey
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA keys as Base64 text (private keys PKCS#8, public keys X.509) and RSA encryption with
 * PKCS#1 v1.5 padding. Data longer than one block is encrypted block by block; the blocks of
 * the ciphertext are joined and the whole is Base64 text.
 */
object RSAEncrypt {
    private const val KEY_SIZE = 2048
    private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"

    /**
     * A new key pair: [0] the private key, [1] the public key.
     */
    fun genKeyPair(): Array<String>? {
        val generator = KeyPairGenerator.getInstance("RSA")
        generator.initialize(KEY_SIZE, SecureRandom())
        val keyPair = generator.generateKeyPair()
        return arrayOf(Base64.encode(keyPair.private.encoded), Base64.encode(keyPair.public.encoded))
    }

    fun strToPrivateKey(privateKey: String): PrivateKey {
        return KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.decode(privateKey)))
    }

    fun strToPublicKey(publicKey: String): PublicKey {
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(publicKey)))
    }

    /**
     * The public key of an RSA private key that carries its public exponent (CRT form, as
     * generated keys do); null for any other key.
     */
    fun getPubKey(privateKey: PrivateKey): PublicKey? {
        if (privateKey !is RSAPrivateCrtKey) return null
        return KeyFactory.getInstance("RSA")
            .generatePublic(RSAPublicKeySpec(privateKey.modulus, privateKey.publicExponent))
    }

    fun encryptByPublicKey(publicKey: PublicKey, data: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        // PKCS#1 v1.5 padding takes 11 bytes of each block
        val block = blockSize(publicKey) - 11
        return Base64.encode(doBlocks(cipher, data.toByteArray(StandardCharsets.UTF_8), block))
    }

    fun decryptByPrivateKey(privateKey: PrivateKey, data: ByteArray): ByteArray? {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, privateKey)
        return doBlocks(cipher, data, blockSize(privateKey))
    }

    private fun blockSize(key: Any): Int {
        return ((key as RSAKey).modulus.bitLength() + 7) / 8
    }

    private fun doBlocks(cipher: Cipher, data: ByteArray, block: Int): ByteArray {
        val out = ByteArrayOutputStream()
        var offset = 0
        while (offset < data.size) {
            val len = minOf(block, data.size - offset)
            out.write(cipher.doFinal(data, offset, len))
            offset += len
        }
        return out.toByteArray()
    }
}
