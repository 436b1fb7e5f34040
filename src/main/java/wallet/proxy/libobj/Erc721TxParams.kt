/*
 * Extends the gas-price transaction fields with a token ID, a sender and a contract address, which
 * Gson serializes together with the inherited recipient, amount, nonce and gas values.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.BigInteger

class Erc721TxParams(
    toAddress: String,
    amount: BigDecimal,
    nonce: Long,
    gasPrice: BigInteger,
    gasLimit: BigInteger,
    tokenId: BigInteger,
    fromAddress: String,
    contractAddress: String,
    ) : EthTxParams(toAddress, amount, nonce, gasPrice, gasLimit){

    /**
     * Being a BigInteger, an ID beyond the Long range still survives serialization.
     */
    @SerializedName("ethereumTokenId")
    var tokenId: BigInteger = tokenId

    @SerializedName("fromAddress")
    var fromAddress: String = fromAddress

    @SerializedName("commonContractAddress")
    var contractAddress: String = contractAddress
}
