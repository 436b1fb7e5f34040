/*
 * Carries Xym transfer inputs as a Gson-mapped data class, with the fee and amounts held as
 * whole-number BigIntegers.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigInteger

/**
 * Both amount and outFunds are nullable, and outFunds lists per-mosaic amounts as XymTransferFund
 * entries.
 */
data class XymTxParams (

    @SerializedName("toAddress")
    val toAddress:String,

    @SerializedName("maxFee")
    val maxFee:BigInteger,

    @SerializedName("memo")
    val memo:String?,

    @SerializedName("deadLine")
    val deadLine:Long,

    @SerializedName("generationHash")
    val generationHash:String,

    @SerializedName("amount")
    val amount:BigInteger?,

    @SerializedName("outFunds")
    val outFunds:Collection<XymTransferFund>?

):TxParams
