/*
 * Gson result holding two nullable BigDecimal maxima, one for energy and one for net.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class ResultGetCanDelegatedMaxSize(
    @SerializedName("maxAmountForEnergy")
    val maxAmountForEnergy: BigDecimal?,
    @SerializedName("maxAmountForNet")
    val maxAmountForNet: BigDecimal?
)
