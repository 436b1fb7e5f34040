/*
 * Gson model of a decoded transaction body that maps keys such as metadata_hash to Kotlin names.
 * inputs and the optional sections are typed Any, so Gson fills them with generic maps, lists or
 * primitives.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName

data class AdaDecodeTx(
    @SerializedName("inputs")
    val inputs: List<Any>,
    @SerializedName("outputs")
    val outputs: List<Output>,
    @SerializedName("fee")
    val fee: String,
    @SerializedName("ttl")
    val ttl: Long,
    @SerializedName("certificates")
    val certificates: Any?,
    @SerializedName("withdrawals")
    val withdrawals: Any?,
    @SerializedName("update")
    val update: Any?,
    @SerializedName("metadata_hash")
    val metadataHash: Any?
)
