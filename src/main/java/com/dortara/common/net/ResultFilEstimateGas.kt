/*
 * Holds a gas estimate parsed by Gson: nonce and gasLimit arrive as BigInteger, while both fee
 * fields stay raw strings.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName
import java.math.BigInteger

data class ResultFilEstimateGas(
    @SerializedName("nonce")
    val nonce: BigInteger,
    @SerializedName("gasLimit")
    val gasLimit: BigInteger,
    @SerializedName("gasFeeCap")
    val gasFeeCap: String,
    @SerializedName("gasPremium")
    val gasPremium: String
)
