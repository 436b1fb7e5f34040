/*
 * Pairs the gas-price transaction fields with a token's decimal count and contract address, each
 * written under a Gson key that starts with common.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.BigInteger

class Erc20TxParams(
    toAddress: String,
    amount: BigDecimal,
    nonce: Long,
    gasPrice: BigInteger,
    gasLimit: BigInteger,
    tokenDecimal: Long,
    contractAddress: String,
    ) : EthTxParams(toAddress, amount, nonce, gasPrice, gasLimit) {

    /**
     * Amount stays a BigDecimal; this class never scales it by these decimals.
     */
    @SerializedName("commonTokenDecimal")
    var tokenDecimal: Long = tokenDecimal

    @SerializedName("commonContractAddress")
    var contractAddress: String = contractAddress
}
