/*
 * Carries XRP payment inputs as a Gson-mapped data class whose JSON keys match its property names.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Amount and fee are decimals, memo may be null, and only txType is mutable, defaulting to 0.
 */
data class XrpTxParams (
    @SerializedName("toAddress")
    val toAddress: String,

    @SerializedName("amount")
    val amount:BigDecimal,

    @SerializedName("fee")
    val fee:BigDecimal,

    @SerializedName("memo")
    val memo:String?,

    @SerializedName("fromAddress")
    val fromAddress:String,

    @SerializedName("flags")
    val flags:Long,

    @SerializedName("sequence")
    val sequence:Long,

    @SerializedName("lastLedgerSequence")
    val lastLedgerSequence:Long,

    @SerializedName("txType")
    var txType:Int = 0

):TxParams
