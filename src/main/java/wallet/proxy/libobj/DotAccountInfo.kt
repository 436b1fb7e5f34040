/*
 * Groups the account nonce, genesis hash and runtime version numbers that DotTxParams nests under
 * the "dotAccountInfo" key.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName

/**
 * It also implements TxParams, so it can be passed alone wherever a TxParams is expected.
 */
data class DotAccountInfo(
    @SerializedName("nonce")
    val nonce: Int,
    @SerializedName("genesisHash")
    val genesisHash: String,
    @SerializedName("transactionVersion")
    val transactionVersion: Int,
    @SerializedName("implVersion")
    val implVersion: Int,
    @SerializedName("specVersion")
    val specVersion: Int,
): TxParams
