/*
 * Gson request body; amountForNet and amountForEnergy are BigDecimal, so Gson writes them as JSON
 * numbers without floating-point rounding, and recordIds becomes a JSON array.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class ParamsDelegateResource(
    @SerializedName("toAddress")
    val toAddress: String,

    @SerializedName("amountForNet")
    val amountForNet: BigDecimal,

    @SerializedName("amountForEnergy")
    val amountForEnergy: BigDecimal,

    @SerializedName("deviceUuid")
    val deviceUuid: String,

    @SerializedName("recordIds")
    val recordIds: List<String>
)
