/*
 * Gson result carrying a partial fee as a BigDecimal, so its decimal digits stay exact.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class ResultDotPaymentQueryInfo(
    @SerializedName("partialFee")
    val partialFee: BigDecimal,
)
