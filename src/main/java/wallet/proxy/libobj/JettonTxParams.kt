/*
 * Carries the inputs for a jetton transfer as an immutable value implementing TxParams, so it can
 * be passed wherever TxParams is accepted. SerializedName fixes each JSON key, so renaming a
 * property leaves the wire format unchanged.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * The responseAddress property maps to the JSON key responseDestination, not to its own name. Its
 * empty-string default applies when Kotlin code omits it. Memo is the only nullable field.
 */
data class JettonTxParams(
    @SerializedName("amount")
    val amount: BigDecimal,
    @SerializedName("attachedTon")
    val attachedTon: BigDecimal,
    @SerializedName("expireTime")
    val expireTime: Long,
    @SerializedName("forwardTonAmount")
    val forwardTonAmount: BigDecimal,
    @SerializedName("fromAddressSeqNum")
    val fromAddressSeqNum: Int,
    @SerializedName("fromHolderAddress")
    val fromHolderAddress: String,
    @SerializedName("fromTokenAddress")
    val fromTokenAddress: String,
    @SerializedName("isOutAddressActive")
    val isOutAddressActive: Boolean,
    @SerializedName("memo")
    val memo: String?,
    @SerializedName("toAddress")
    val toAddress: String,
    @SerializedName("tokenDecimal")
    val tokenDecimal: Int,
    @SerializedName("tokenMasterAddress")
    val tokenMasterAddress: String,
    @SerializedName("responseDestination")
    val responseAddress: String = "",
) : TxParams
