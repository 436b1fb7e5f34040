/*
 * Converts between byte arrays and hex strings, UTF-8 strings and longs, and cuts sub-ranges out
 * of arrays. Null input gives an empty or null result instead of throwing.
 */
package wallet.common.util

import java.math.BigInteger
import java.nio.ByteBuffer

import org.bouncycastle.util.encoders.Hex

object ByteArrayUtil {
    val EMPTY_BYTE_ARRAY = ByteArray(0)
    fun toHexString(data: ByteArray?): String {
        // Null gives "", and the output is lowercase hex with no 0x.
        return data?.let { Hex.toHexString(it) } ?: ""
    }

    fun fromHexString(data: String?): ByteArray {
        if (data == null) {
            return EMPTY_BYTE_ARRAY
        } else {
            var data = data
            if (data.startsWith("0x")) {
                // Only a lowercase 0x prefix is stripped.
                data = data.substring(2)
            }

            // pad odd-length hex with a leading zero
            if (data.length % 2 == 1) {
                // For example, "0xabc" becomes "0abc" and decodes to the two bytes 0x0a and 0xbc.
                data = "0$data"
            }

            return Hex.decode(data)
        }
    }

    fun toLong(b: ByteArray?): Long {
        // The bytes are read as unsigned big-endian. toLong keeps only the low 64 bits, so bytes
        // beyond the last eight are dropped.
        return if (b != null && b.isNotEmpty()) BigInteger(1, b).toLong() else 0L
    }

    fun fromString(str: String?): ByteArray? {
        return str?.toByteArray(Charsets.UTF_8)
    }

    fun toStr(byteArray: ByteArray?): String? {
        return byteArray?.let {
            String(it, Charsets.UTF_8)
        }
    }

    fun fromLong(`val`: Long): ByteArray {
        // Writes 8 bytes big-endian, so toLong(fromLong(x)) returns x.
        return ByteBuffer.allocate(8).putLong(`val`).array()
    }

    fun subArray(input:ByteArray,start:Int,end:Int):ByteArray{
        // end is exclusive. If end is less than start, a NegativeArraySizeException is thrown;
        // indices out of range throw from arraycopy.
        val subOutputSize = end - start
        val subOutput = ByteArray(subOutputSize)
        System.arraycopy(input, start, subOutput, 0, subOutputSize)
        return subOutput
    }
}
