/*
 * Carries a transfer's addresses, amount, nonce and gas values as a TxParams. The Gson keys for
 * nonce and gas match the file-prefixed keys in ExtraParams.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * As a data class, it gets value equality and copy for changing one field.
 */
data class FileTxParams(
    @SerializedName("fromAddress")
    val fromAddress: String,
    @SerializedName("toAddress")
    val toAddress: String,
    @SerializedName("amount")
    val amount: BigDecimal,

    @SerializedName("fileNonce")
    val nonce: Long,
    @SerializedName("fileGasLimit")
    val gasLimit: Long,
    @SerializedName("fileGasFeeCap")
    val gasFeeCap: Long,
    @SerializedName("fileGasPremium")
    val gasPremium: Long,
) : TxParams
