/*
 * Immutable signing parameters implementing TxParams, serialized by Gson under JSON keys identical
 * to the property names.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName

data class SignParams(
    @SerializedName("chainId")
    val chainId: String,
    @SerializedName("headBlockId")
    val headBlockId: String,
    @SerializedName("refBlockPrefix")
    val refBlockPrefix: Long,
    @SerializedName("exp")
    val exp: Long
): TxParams
