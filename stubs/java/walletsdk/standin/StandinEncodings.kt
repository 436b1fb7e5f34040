/*
 * Stand-in for the native wallet library libwallet-sdk (no registry serves it): the address text
 * encodings its addresses use (bech32/bech32m, BCH cashaddr, base32, CRC16, the XRP base58
 * alphabet). Reached from stubs/wallet-sdk/wallet_sdk.c through WalletSdkStandin.
 */
package walletsdk.standin

import org.bitcoinj.core.Base58
import org.bitcoinj.core.Sha256Hash

internal object StandinEncodings {

    /** Regroups bits, e.g. 8-bit bytes into 5-bit groups for bech32 and cashaddr. */
    fun convertBits(data: ByteArray, from: Int, to: Int, pad: Boolean): ByteArray {
        var acc = 0
        var bits = 0
        val out = java.io.ByteArrayOutputStream()
        val maxv = (1 shl to) - 1
        for (b in data) {
            val v = b.toInt() and 0xff
            require(v shr from == 0) { "invalid data" }
            acc = (acc shl from) or v
            bits += from
            while (bits >= to) {
                bits -= to
                out.write((acc shr bits) and maxv)
            }
        }
        if (pad) {
            if (bits > 0) out.write((acc shl (to - bits)) and maxv)
        } else {
            require(bits < from && ((acc shl (to - bits)) and maxv) == 0) { "invalid padding" }
        }
        return out.toByteArray()
    }

    private const val BECH32_CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l"

    private fun bech32Polymod(values: IntArray): Int {
        val gen = intArrayOf(0x3b6a57b2, 0x26508e6d, 0x1ea119fa, 0x3d4233dd, 0x2a1462b3)
        var chk = 1
        for (v in values) {
            val top = chk ushr 25
            chk = ((chk and 0x1ffffff) shl 5) xor v
            for (i in 0 until 5) if ((top shr i) and 1 == 1) chk = chk xor gen[i]
        }
        return chk
    }

    private fun hrpExpand(hrp: String): IntArray =
        hrp.map { it.code shr 5 }.toIntArray() + intArrayOf(0) + hrp.map { it.code and 31 }.toIntArray()

    /** bech32 (BIP173) or, with [m], bech32m (BIP350) of 5-bit [data]; no length limit (ADA). */
    fun bech32Encode(hrp: String, data: ByteArray, m: Boolean = false): String {
        val values = data.map { it.toInt() and 0xff }.toIntArray()
        val const = if (m) 0x2bc830a3 else 1
        val polymod = bech32Polymod(hrpExpand(hrp) + values + IntArray(6)) xor const
        val sb = StringBuilder(hrp).append('1')
        values.forEach { sb.append(BECH32_CHARSET[it]) }
        for (i in 0 until 6) sb.append(BECH32_CHARSET[(polymod shr (5 * (5 - i))) and 31])
        return sb.toString()
    }

    /** bech32 of 8-bit [payload] (Cosmos, Avalanche, Cardano style). */
    fun bech32Bytes(hrp: String, payload: ByteArray): String = bech32Encode(hrp, convertBits(payload, 8, 5, true))

    /** Segwit address: version 0 in bech32, version 1 and later in bech32m. */
    fun segwit(hrp: String, version: Int, program: ByteArray): String =
        bech32Encode(hrp, byteArrayOf(version.toByte()) + convertBits(program, 8, 5, true), version != 0)

    // ---- BCH cashaddr ----
    private fun cashPolymod(values: ByteArray): Long {
        val gen = longArrayOf(0x98f2bc8e61L, 0x79b76d99e2L, 0xf33e5fb3c4L, 0xae2eabe2a8L, 0x1e4f43e470L)
        var c = 1L
        for (d in values) {
            val c0 = (c ushr 35).toInt()
            c = ((c and 0x07ffffffffL) shl 5) xor (d.toLong() and 0xff)
            for (i in 0 until 5) if ((c0 shr i) and 1 == 1) c = c xor gen[i]
        }
        return c xor 1
    }

    private fun cashPrefixData(prefix: String) = ByteArray(prefix.length) { (prefix[it].code and 31).toByte() } + byteArrayOf(0)

    /** cashaddr with [type] 0 = P2PKH, 1 = P2SH of a 20-byte hash. */
    fun cashAddress(prefix: String, type: Int, hash160: ByteArray): String {
        val payload = convertBits(byteArrayOf((type shl 3).toByte()) + hash160, 8, 5, true)
        val checksum = cashPolymod(cashPrefixData(prefix) + payload + ByteArray(8))
        val sb = StringBuilder(prefix).append(':')
        payload.forEach { sb.append(BECH32_CHARSET[it.toInt()]) }
        for (i in 0 until 8) sb.append(BECH32_CHARSET[((checksum shr (5 * (7 - i))) and 31).toInt()])
        return sb.toString()
    }

    /** Decodes a cashaddr, with or without prefix; returns prefix, type and hash. */
    fun decodeCashAddress(address: String): Triple<String, Int, ByteArray> {
        val lower = address.trim().lowercase()
        val candidates = if (lower.contains(':')) listOf(lower.substringBefore(':'))
        else listOf("bitcoincash", "bchtest", "bchreg")
        val body = lower.substringAfter(':')
        val data = ByteArray(body.length) {
            val v = BECH32_CHARSET.indexOf(body[it])
            require(v >= 0) { "invalid cash address: $address" }
            v.toByte()
        }
        require(data.size > 8) { "invalid cash address: $address" }
        val prefix = candidates.firstOrNull { cashPolymod(cashPrefixData(it) + data) == 0L }
            ?: throw IllegalArgumentException("invalid cash address checksum: $address")
        val bytes = convertBits(data.copyOfRange(0, data.size - 8), 5, 8, false)
        // Takes the type from bits 3 to 6 of the version byte and leaves its three size bits
        // unread. So the hash length is not checked against them, as the cashaddr format
        // specifies.
        val type = (bytes[0].toInt() shr 3) and 0x0f
        return Triple(prefix, type, bytes.copyOfRange(1, bytes.size))
    }

    // ---- base32 (RFC 4648), CRC16-XModem ----
    private const val BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    /**
     * Omits the '=' padding that RFC 4648 base32 adds to reach a multiple of eight characters, and
     * has no decoder.
     */
    fun base32(data: ByteArray): String {
        val groups = convertBits(data, 8, 5, true)
        return String(CharArray(groups.size) { BASE32[groups[it].toInt()] })
    }

    fun crc16Xmodem(data: ByteArray): Int {
        var crc = 0
        for (b in data) {
            crc = crc xor ((b.toInt() and 0xff) shl 8)
            for (i in 0 until 8) crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1
            crc = crc and 0xffff
        }
        return crc
    }

    // ---- XRP base58 (same algorithm as Bitcoin's, another alphabet) ----
    private const val RIPPLE_ALPHABET = "rpshnaf39wBUDNEGHJKLM4PQRST7VWXYZ2bcdeCg65jkm8oFqi1tuvAxyz"

    fun rippleBase58Check(version: Int, payload: ByteArray): String {
        val bytes = byteArrayOf(version.toByte()) + payload
        val checked = bytes + Sha256Hash.hashTwice(bytes).copyOfRange(0, 4)
        val bitcoin = String(Base58.ALPHABET)
        return Base58.encode(checked).map { RIPPLE_ALPHABET[bitcoin.indexOf(it)] }.joinToString("")
    }
}
