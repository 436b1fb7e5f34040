/*
 * Holds one recipient address and BigDecimal amount, used as an element of
 * HbarTxParams.transferTo.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

class HbarTransferEvent(
    @SerializedName("toAddress")
    val toAddress: String,
    @SerializedName("amount")
    val amount: BigDecimal,
)
