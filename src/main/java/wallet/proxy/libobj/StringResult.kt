package wallet.proxy.libobj

import com.sun.jna.Structure

/**
 * Result of a native wallet call: error is null or empty on success. The layout matches the native struct { char *error; char * returnValue; }.
 * JNA writes the final fields when it reads the struct.
 */
@Structure.FieldOrder("error", "returnValue")
open class StringResult : Structure() {
    @JvmField
    val error: String? = null

    @JvmField
    val returnValue: String = ""

    class ByValue : StringResult(), Structure.ByValue
}
