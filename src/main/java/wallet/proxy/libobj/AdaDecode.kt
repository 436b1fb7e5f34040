/*
 * Gson model of a decoded transaction. The JSON key tx maps onto body, and metadata may be null.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName

data class AdaDecode(
    @SerializedName("id")
    val id: String,
    @SerializedName("tx")
    val body: AdaDecodeTx,
    @SerializedName("witnessSet")
    val witnessSet: WitnessSet,
    @SerializedName("metadata")
    val metadata: Any?
)
