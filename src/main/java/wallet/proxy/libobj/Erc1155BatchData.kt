/*
 * Holds one token ID and amount pair, each read and written by Gson under a matching key.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigInteger

data class Erc1155BatchData(
    @SerializedName("tokenId")
    var tokenId: BigInteger,
    @SerializedName("amount")
    var amount: BigInteger,
    )
