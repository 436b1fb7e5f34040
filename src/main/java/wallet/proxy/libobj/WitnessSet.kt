/*
 * Wraps a list of untyped entries that Gson reads from the key VKeyWitnessSet.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName

data class WitnessSet(
    @SerializedName("VKeyWitnessSet") val vKeyWitnessSet: List<Any>
)
