/*
 * Carries the fields for one Atom transfer as a TxParams. Gson reads and writes every field under
 * a key equal to its property name.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Unlike AlgoTxParams, this is not a data class, so equality is by identity and there is no copy.
 * Memo is the only nullable field.
 */
class AtomTxParams(
    @SerializedName("toAddress")
    val toAddress: String,
    @SerializedName("amount")
    val amount: BigDecimal,
    @SerializedName("fee")
    val fee: BigDecimal,
    @SerializedName("memo")
    val memo: String?,
    @SerializedName("fromAddress")
    val fromAddress: String,
    @SerializedName("gasLimit")
    val gasLimit: Long,
    @SerializedName("chainId")
    val chainId: String,
    @SerializedName("accountNumber")
    val accountNumber: Long,
    @SerializedName("accountSequence")
    val accountSequence: Long,
) : TxParams
