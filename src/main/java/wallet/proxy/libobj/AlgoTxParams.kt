/*
 * Holds the inputs for one Algo transfer as an immutable value implementing TxParams. Gson reads
 * and writes the round, genesis and flat-fee fields under algo-prefixed keys.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Amount and fee are BigDecimal, so decimal amounts keep their exact scale. Memo is the only field
 * that may be null.
 */
data class AlgoTxParams(
    val amount: BigDecimal,
    val fee: BigDecimal,
    val memo: String?,
    val fromAddress: String,
    @SerializedName("algoFirstRound")
    val firstRound: Long,
    @SerializedName("algoGenesisID")
    val genesisID: String,
    @SerializedName("algoGenesisHash")
    val genesisHash: String,
    @SerializedName("algoIsFlatFee")
    val isFlatFee: Boolean,
    val toAddress: String
) : TxParams
