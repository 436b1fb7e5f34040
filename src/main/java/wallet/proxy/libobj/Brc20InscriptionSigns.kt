/*
 * Groups signed transactions kept as strings: a list of inscribe transactions and one fee
 * transaction.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName

data class Brc20InscriptionSigns(
    @SerializedName("inscribeTxes")
    val inscribeTxes: List<String>,
    @SerializedName("feeTx")
    val feeTx: String,
)
