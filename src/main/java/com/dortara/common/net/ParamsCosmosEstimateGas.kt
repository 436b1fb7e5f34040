/*
 * Gson maps these three required string properties to identically named JSON keys for a request
 * body.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsCosmosEstimateGas(
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("txByte")
    val txByte: String
)
