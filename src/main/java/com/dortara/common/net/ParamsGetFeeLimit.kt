/*
 * Holds a device UUID, a currency and a flag; unlike ParamsGetFee, the flag is non-null.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetFeeLimit(
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("flag")
    val flag: String,
)
