/*
 * Holds the inputs for a Near transfer as an immutable TxParams value, with JSON keys fixed by
 * SerializedName.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * The nonce and blockHash properties map to the keys nearNonce and nearBlockHash.
 */
data class NearTxParams(
    @SerializedName("amount")
    val amount: BigDecimal,
    @SerializedName("fee")
    val fee: BigDecimal,
    @SerializedName("memo")
    val memo: String?,
    @SerializedName("fromAddress")
    val fromAddress: String,
    @SerializedName("toAddress")
    val toAddress: String,
    @SerializedName("nearNonce")
    val nonce: Long,
    @SerializedName("nearBlockHash")
    val blockHash: String,
) : TxParams
