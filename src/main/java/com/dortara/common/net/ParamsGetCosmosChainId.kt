/*
 * Pairs a currency with a device UUID; Gson requires neither to be null.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetCosmosChainId(
    @SerializedName("currency")
    val currency: String,
    @SerializedName("deviceUuid")
    val deviceUuid: String
)
