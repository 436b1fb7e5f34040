// Stand-in for tronj's SECP256K1 (org.tron.tronj.crypto, served by no registry): hands on to trident's
// org.tron.trident.crypto.SECP256K1 (io.github.tronprotocol:trident). A Kotlin object, not a
// typealias, because callers reach the nested KeyPair, PrivateKey and Signature.
package org.tron.tronj.crypto

import java.math.BigInteger

import org.tron.trident.crypto.SECP256K1 as TridentSECP256K1
import org.tron.trident.crypto.tuwenitypes.Bytes
import org.tron.trident.crypto.tuwenitypes.Bytes32

object SECP256K1 {

    /** Signs the 32-byte [dataHash] with the private key of [keyPair]. */
    @JvmStatic
    fun sign(dataHash: Bytes32, keyPair: KeyPair): Signature =
        Signature(TridentSECP256K1.sign(dataHash, keyPair))

    class PrivateKey private constructor(internal val trident: TridentSECP256K1.PrivateKey) {

        override fun toString(): String = trident.toString()

        companion object {
            @JvmStatic
            fun create(key: BigInteger): PrivateKey = PrivateKey(TridentSECP256K1.PrivateKey.create(key))

            /** [key] is the private key in hex. */
            @JvmStatic
            fun create(key: String?): PrivateKey = PrivateKey(TridentSECP256K1.PrivateKey.create(key))
        }
    }

    /** A trident key pair; privateKey and publicKey are trident's keys. */
    class KeyPair(
        privateKey: TridentSECP256K1.PrivateKey,
        publicKey: TridentSECP256K1.PublicKey
    ) : TridentSECP256K1.KeyPair(privateKey, publicKey) {

        companion object {
            /** Derives the public key from [privateKey]. */
            @JvmStatic
            fun create(privateKey: PrivateKey): KeyPair =
                KeyPair(privateKey.trident, TridentSECP256K1.PublicKey.create(privateKey.trident))
        }
    }

    class Signature internal constructor(private val trident: TridentSECP256K1.Signature) {

        /** r (32 bytes), s (32 bytes) and the recovery id (1 byte). */
        fun encodedBytes(): Bytes = trident.encodedBytes()

        override fun toString(): String = trident.toString()
    }
}
