/*
 * Holds the inputs for an Omni transfer as a TxParams: spendable Unspent entries, change address,
 * fee, amount, recipient and contract.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Open, with mutable properties and no generated equals; contractAddress maps to
 * commonContractAddress.
 */
open class OmniTxParams(
    @SerializedName("unspends")
    var unspends: List<Unspent>,
    @SerializedName("changeAddress")
    var changeAddress: String,
    @SerializedName("fee")
    var fee: BigDecimal,
    @SerializedName("amount")
    var amount: BigDecimal,
    @SerializedName("toAddress")
    var toAddress: String,
    @SerializedName("commonContractAddress")
    var contractAddress: String,
) : TxParams
