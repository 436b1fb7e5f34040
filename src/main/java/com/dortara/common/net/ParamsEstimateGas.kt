/*
 * Bundles from, to and currency with optional data for Gson; includeDefaultGasLimit stays false
 * unless the Kotlin caller sets it.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsEstimateGas(
    @SerializedName("from") val from: String,
    @SerializedName("to") val to: String,
    @SerializedName("data") val data: String? = null,
    @SerializedName("currency") val currency: String,
    @SerializedName("includeDefaultGasLimit") val includeDefaultGasLimit: Boolean = false
)
