/*
 * Gson request body carrying a raw hex string, currency and device UUID for an L1 fee query.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetL1Fee(
    @SerializedName("rawHex")
    val rawHex: String,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("deviceUuid")
    val deviceUuid: String,
)
