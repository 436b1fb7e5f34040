package com.dortara.wallet.collect.lib.common.biocrypto

/**
 * A value encrypted by CryptographyManager, with the GCM initialization vector it needs to be
 * decrypted.
 */
data class CiphertextWrapper(val ciphertext: ByteArray, val initializationVector: ByteArray)
