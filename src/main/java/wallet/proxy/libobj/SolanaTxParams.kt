/*
 * Immutable Gson-mapped transfer parameters implementing TxParams; the nonce, rent and
 * compute-budget fields default to null or zero when constructed in Kotlin.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Two JSON keys differ from their property names: solRecentBlockHash fills recentBlockHash and
 * rentLamports fills minRentLamports. Amount and fee are BigDecimal so decimal values keep their
 * exact scale.
 */
data class SolanaTxParams(
    @SerializedName("fromAddress")
    val fromAddress: String,
    @SerializedName("toAddress")
    val toAddress: String,
    @SerializedName("amount")
    val amount: BigDecimal,
    @SerializedName("fee")
    val fee: BigDecimal,
    @SerializedName("memo")
    val memo: String?,
    @SerializedName("solRecentBlockHash")
    val recentBlockHash: String,
    @SerializedName("nonceAccount")
    val nonceAccount: String? = null,
    @SerializedName("txType")
    val txType: Int? = null,
    @SerializedName("nonceAccountSeed")
    val nonceAccountSeed: String? = null,
    @SerializedName("rentLamports")
    val minRentLamports: Long? = null,
    @SerializedName("withdrawNonceAccount")
    val withdrawNonceAccount: String? = null,
    @SerializedName("computeUnitLimit")
    val computeUnitLimit: Int = 0,
    @SerializedName("computeUnitPrice")
    val computeUnitPrice: Long = 0L,
) : TxParams
