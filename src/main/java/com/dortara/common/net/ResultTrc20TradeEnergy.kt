/*
 * Wraps the "energyConsumption" value as BigDecimal, which keeps decimal amounts exact.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

data class ResultTrc20TradeEnergy(
    @SerializedName("energyConsumption")
    val energyConsumption : BigDecimal
)
