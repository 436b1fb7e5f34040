/*
 * Gson result holding an estimated gas limit as a BigInteger.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName
import java.math.BigInteger

data class ResultEstimateGas(
    @SerializedName("gasLimit")
    val gasLimit: BigInteger,
)
