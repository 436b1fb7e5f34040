/*
 * Gson request body that names a target address, a currency and a string flag, with separate
 * string amounts for net and energy plus the device UUID.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsTrxResPoolDelegate(
    @SerializedName("toAddress")
    val toAddress: String,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("flag")
    val flag: String,
    @SerializedName("amountForNet")
    val amountForNet: String,
    @SerializedName("amountForEnergy")
    val amountForEnergy: String,
    @SerializedName("deviceUuid")
    val deviceUuid: String
)
