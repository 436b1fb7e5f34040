/*
 * Holds the inputs for a BRC20 operation as one immutable value read from JSON: an inscription
 * payload, sender and receiver, unspent outputs, change address, fee, a repeat count, and the
 * inscription transaction's key and value.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Every JSON key matches its property name, and being a data class it gets value-based equals,
 * hashCode and copy.
 */
data class Brc20TxParams(
    @SerializedName("inscriptionData")
    val inscriptionData: String,
    @SerializedName("fromAddress")
    val fromAddress: String,
    @SerializedName("toAddress")
    val toAddress: String,
    @SerializedName("unspends")
    val unspends: List<Unspent>,
    @SerializedName("changeAddress")
    val changeAddress: String,
    @SerializedName("fee")
    val fee: BigDecimal,
    @SerializedName("repeat")
    val repeat: Long,
    @SerializedName("inscriptionTxPrivateKey")
    val inscriptionTxPrivateKey: String,
    @SerializedName("inscriptionTxValue")
    val inscriptionTxValue: BigDecimal,
): TxParams
