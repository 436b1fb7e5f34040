/*
 * Adds a token decimal count and a contract address to the EIP-1559 fee parameters, so one object
 * carries base fee, priority fee and token details for Gson.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.BigInteger

class Erc20Eip1559TxParams(
    toAddress: String,
    amount: BigDecimal,
    nonce: Long,
    gasLimit: BigInteger,
    baseFee: BigInteger,
    priorityFee: BigInteger,
    tokenDecimal: Long,
    contractAddress: String,
    ) : EthEip1559TxParams(toAddress, amount, nonce, gasLimit, baseFee, priorityFee) {

    /**
     * Stored as given; this class does not apply it to amount.
     */
    @SerializedName("commonTokenDecimal")
    var tokenDecimal: Long = tokenDecimal

    @SerializedName("commonContractAddress")
    var contractAddress: String = contractAddress
}
