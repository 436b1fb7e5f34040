/*
 * Holds from, to and value as required strings under matching Gson keys.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsFilEstimateGas(
    @SerializedName("from") val from: String,
    @SerializedName("to") val to: String,
    @SerializedName("value") val value: String
)
