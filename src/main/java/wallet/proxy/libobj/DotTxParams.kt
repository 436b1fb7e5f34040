/*
 * Describes a DOT transfer: destination, amount, a metadata string and the nested account info.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Two properties are renamed, with JSON "dotMeta" filling meta and "dotAccountInfo" filling
 * accountInfo.
 */
data class DotTxParams(
    @SerializedName("toAddress")
    val toAddress: String,
    @SerializedName("amount")
    val amount: BigDecimal,
    @SerializedName("dotMeta")
    val meta: String,
    @SerializedName("dotAccountInfo")
    val accountInfo: DotAccountInfo
): TxParams
