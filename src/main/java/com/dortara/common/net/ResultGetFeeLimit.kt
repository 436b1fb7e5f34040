/*
 * Gson result holding one non-null BigDecimal read from the key feeLimit.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class ResultGetFeeLimit(
    @SerializedName("feeLimit")
    val feeLimit: BigDecimal
)
