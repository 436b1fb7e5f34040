/*
 * Carries EIP-1559 base and priority fees on top of the shared transaction fields.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.BigInteger

/**
 * Passes zero as the inherited gas price, so the fees live only in baseFee and priorityFee.
 */
open class EthEip1559TxParams(
    toAddress: String,
    amount: BigDecimal,
    nonce: Long,
    gasLimit: BigInteger,
    baseFee: BigInteger,
    priorityFee: BigInteger
) : EthTxParams(toAddress, amount, nonce, BigInteger.ZERO, gasLimit){
    @SerializedName("baseFee")
    var baseFee: BigInteger = baseFee
    @SerializedName("priorityFee")
    var priorityFee: BigInteger = priorityFee
}
