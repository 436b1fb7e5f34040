/*
 * Base of this parameter hierarchy: holds recipient, amount, nonce and gas settings as mutable
 * Gson-mapped properties that each subclass here inherits and extends.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.BigInteger

/**
 * Open so subclasses can add fields; Gson writes superclass fields together with theirs.
 */
open class EthTxParams(
    toAddress: String,
    amount: BigDecimal,
    nonce: Long,
    gasPrice: BigInteger,
    gasLimit: BigInteger,
) : TxParams {
    @SerializedName("toAddress")
    var toAddress: String = toAddress
    @SerializedName("amount")
    var amount: BigDecimal = amount
    /**
     * The JSON key differs from the property name, so renaming the property must keep the
     * annotation.
     */
    @SerializedName("ethereumNonce")
    var nonce: Long = nonce
    @SerializedName("ethereumGasPrice")
    var gasPrice: BigInteger = gasPrice
    @SerializedName("ethereumGasLimit")
    var gasLimit: BigInteger = gasLimit
}
