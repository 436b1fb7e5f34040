/*
 * Immutable record of a transaction hash, address and index, with the amount kept as a string.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName

data class Output(
    @SerializedName("txHash")
    val txHash: String,
    @SerializedName("address")
    val address: String,
    @SerializedName("amount")
    val amount: String,
    @SerializedName("index")
    val index: Int,
)
