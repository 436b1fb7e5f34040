/*
 * Carries the inputs for a TON transfer, read from JSON through the Gson key on each property.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Key isOutAddressActive fills isFromAddressActive; only memo may be null.
 */
data class TonTxParams(
    @SerializedName("toAddress") val toAddress: String,
    @SerializedName("amount") val amount: BigDecimal,
    @SerializedName("memo") val memo: String?,
    @SerializedName("expireTime") val expireTime: Long,
    @SerializedName("isOutAddressActive") val isFromAddressActive: Boolean,
    @SerializedName("fromAddressSeqNum") val fromAddressSeqNo : Int
) : TxParams
