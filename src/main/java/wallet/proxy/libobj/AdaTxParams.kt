/*
 * Mutable transaction parameters implementing TxParams. Only slotNo is renamed, to the JSON key
 * adaSlotNo. Fees are kept as BigDecimal.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class AdaTxParams(
        @SerializedName("adaSlotNo")
        var slotNo: Long,
        var unspends: List<Unspent>,
        var receivers: List<Receiver>,
        var minFeeA: BigDecimal,
        var minFeeB: BigDecimal
) : TxParams
