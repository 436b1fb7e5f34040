/*
 * Groups a currency, a device UUID, a nullable flag and a fee-limit switch for Gson.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetFee(
    @SerializedName("currency")
    val currency: String,
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("flag")
    val flag: String?,
    @SerializedName("ignoreTxFeeLimit")
    val ignoreTxFeeLimit: Boolean = false,
)
