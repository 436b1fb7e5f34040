/*
 * Carries the fields of a TRON transfer request that implements TxParams. Its Gson names add a
 * tron prefix to the contract type, block data and freeze fields, so the JSON keys differ from the
 * Kotlin property names.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

/**
 * The freeze resource code defaults to 0 and the frozen duration to 3 when a Kotlin caller omits
 * them.
 */
data class TrxTxParams(
    @SerializedName("toAddress") val toAddress: String,
    @SerializedName("amount") val amount: BigDecimal,
    @SerializedName("fee") val fee: BigDecimal,
    @SerializedName("memo") val memo: String?,
    @SerializedName("fromAddress") val fromAddress: String,
    @SerializedName("tronContractType") val contractType: Int,
    @SerializedName("tronBlockData") val blockData: Block,
    @SerializedName("expireTime") val expireTime: Long,
    @SerializedName("tronFreezeResourceCode") val tronFreezeResourceCode: Int = 0,
    @SerializedName("tronFrozenDuration") val tronFrozenDuration: Int = 3,
) : TxParams
