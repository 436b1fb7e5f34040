/*
 * Holds gasLimit and gasPrice as BigDecimal and two per-gas fee values as strings, all defaulting
 * to zero or empty; SerializedName fixes the JSON keys Gson uses.
 */
package com.dortara.common.db

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class EthTrxExtraData(
    val gasLimit: BigDecimal = BigDecimal.ZERO,
    val gasPrice: BigDecimal = BigDecimal.ZERO,
    @SerializedName("baseFeePerGas")
    val baseFeePerGas: String = "",
    @SerializedName("priorityFeePerGas")
    val priorityFeePerGas: String = ""
)
