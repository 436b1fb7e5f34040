/*
 * Extends the gas-price transaction fields with a contract address, a sender address and an
 * optional list of token ID and amount pairs, all serialized by Gson alongside the inherited
 * fields.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.BigInteger

/**
 * The constructor fixes the inherited amount at zero, so per-token quantities travel in batchData
 * instead.
 */
class Erc1155TxParams(
    toAddress: String,
    nonce: Long,
    gasPrice: BigInteger,
    gasLimit: BigInteger,
    contractAddress: String,
    fromAddress: String,
    batchData: List<Erc1155BatchData>?,
) : EthTxParams(toAddress, BigDecimal.valueOf(0), nonce, gasPrice, gasLimit){
    @SerializedName("commonContractAddress")
    var contractAddress: String = contractAddress

    @SerializedName("fromAddress")
    var fromAddress: String = fromAddress

    /**
     * Nullable; by default Gson leaves a null list out of the output.
     */
    @SerializedName("erc1155BatchData")
    var batchData: List<Erc1155BatchData>? = batchData
}
