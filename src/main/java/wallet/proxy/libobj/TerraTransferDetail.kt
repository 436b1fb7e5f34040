/*
 * Holds one transfer's recipient and BigDecimal amount, mapped by Gson from JSON keys "toAddress"
 * and "amount".
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class TerraTransferDetail(
    @SerializedName("toAddress")
    val toAddress: String,
    @SerializedName("amount")
    val amount: BigDecimal
)
