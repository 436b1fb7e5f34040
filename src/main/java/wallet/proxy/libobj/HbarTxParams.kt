/*
 * Holds a TxParams for one sender paying a list of recipients, with a fee and a valid duration.
 * transferTo reads the transferEvents key, fromAccount reads fromAddress, and only memo may be
 * null.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

class HbarTxParams(
    @SerializedName("memo")
    val memo: String?,
    @SerializedName("transferEvents")
    val transferTo: List<HbarTransferEvent>,
    @SerializedName("fee")
    val fee: BigDecimal,
    @SerializedName("validDuration")
    val validDuration: Long,
    @SerializedName("fromAddress")
    val fromAccount: String,
    @SerializedName("nodeAccount")
    val nodeAccount: String,
) : TxParams
