/*
 * Carries the inputs for a TRC-20 token transfer, read from JSON by Gson key names, including a
 * Block, the contract address and the token decimals.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Prefixed keys map to shorter property names, for example tronBlockData to blockData; only memo
 * may be null.
 */
data class Trc20TxParams(
    @SerializedName("toAddress") val toAddress: String,
    @SerializedName("amount") val amount: BigDecimal,
    @SerializedName("fee") val fee: BigDecimal,
    @SerializedName("memo") val memo: String?,
    @SerializedName("fromAddress") val fromAddress: String,
    @SerializedName("tronContractType") val contractType: Int,
    @SerializedName("tronBlockData") val blockData: Block,
    @SerializedName("commonContractAddress") val contractAddress: String,
    @SerializedName("commonTokenDecimal") val tokenDecimal: Long,
    @SerializedName("expireTime") val expireTime: Long
) : TxParams
