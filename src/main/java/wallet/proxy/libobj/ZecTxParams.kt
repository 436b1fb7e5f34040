/*
 * Carries Zec transaction inputs for Gson mapping: unspent outputs to spend, receivers, a change
 * address and a decimal fee.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Every field except zecLastBlockNum is a var, so it can be replaced after construction.
 */
data class ZecTxParams (
    @SerializedName("unspends")
    var unspends:List<Unspent>,

    @SerializedName("receivers")
    var receivers:List<Receiver>,

    @SerializedName("changeAddress")
    var changeAddress:String,

    @SerializedName("fee")
    var fee:BigDecimal,

    @SerializedName("zecLastBlockNum")
    val zecLastBlockNum:Int

):TxParams
