/*
 * Pairs a mosaic id string with a whole-number amount under the same JSON keys.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigInteger

data class XymTransferFund(
    @SerializedName("mosaicId")
    val mosaicId:String,
    @SerializedName("amount")
    val amount:BigInteger
)
