/*
 * Carries Bitcoin-style spend inputs: unspent outputs to consume, receivers, a change address and
 * a fee.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Unlike the sibling data classes it is open with var fields, so subclasses can extend it and
 * fields can be reassigned after parsing.
 */
open class BtcTxParams(
    @SerializedName("unspends")
    var unspends: List<Unspent>,
    @SerializedName("receivers")
    var receivers: List<Receiver>,
    @SerializedName("changeAddress")
    var changeAddress: String,
    @SerializedName("fee")
    var fee: BigDecimal
): TxParams
