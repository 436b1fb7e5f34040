/*
 * Immutable record of a token account address, its BigDecimal balance and its mint address, mapped
 * by Gson.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class SplTokenAccount(
    @SerializedName("tokenAccount")
    val tokenAccount: String,
    @SerializedName("amount")
    val amount: BigDecimal,
    @SerializedName("mintAddress")
    val mintAddress: String,
)
