/*
 * Holds the four string fields of an inscription payload under the short keys p, op, tick and amt.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName

data class Brc20InscriptionData(
    @SerializedName("p")
    val p: String,
    @SerializedName("op")
    val op: String,
    @SerializedName("tick")
    val tick: String,
    @SerializedName("amt")
    val amt: String,
)
