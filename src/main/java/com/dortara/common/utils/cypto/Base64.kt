package com.dortara.common.utils.cypto

/**
 * Standard Base64 (RFC 4648, with padding, no line breaks) for keys, signatures and ciphertexts
 * kept as text.
 */
object Base64 {
    /**
     * A null input gives an empty string.
     */
    fun encode(data: ByteArray?): String {
        if (data == null) return ""
        return java.util.Base64.getEncoder().encodeToString(data)
    }

    /**
     * Line breaks in the input are skipped; other characters outside the alphabet throw.
     */
    fun decode(data: String): ByteArray? {
        return java.util.Base64.getMimeDecoder().decode(data)
    }
}
