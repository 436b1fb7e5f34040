package wallet.proxy.libobj

import com.sun.jna.Structure

/**
 * Result of a native wallet call that returns nothing: error is null or empty on success. The layout matches the native struct { char *error; }.
 * JNA writes the final fields when it reads the struct.
 */
@Structure.FieldOrder("error")
open class VoidResult : Structure() {
    @JvmField
    val error: String? = null

    class ByValue : VoidResult(), Structure.ByValue
}
