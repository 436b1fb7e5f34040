package wallet.proxy.libobj

import com.sun.jna.Structure

/**
 * Result of a native wallet call: error is null or empty on success. The layout matches the native struct { char *error; double returnValue; }.
 * JNA writes the final fields when it reads the struct.
 */
@Structure.FieldOrder("error", "returnValue")
open class FloatReturn : Structure() {
    @JvmField
    val error: String? = null

    @JvmField
    val returnValue: Double = 0.0

    class ByValue : FloatReturn(), Structure.ByValue
}
