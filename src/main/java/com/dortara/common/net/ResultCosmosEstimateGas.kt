/*
 * Gson result holding a single gas estimate as a Long.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultCosmosEstimateGas(
    @SerializedName("gas")
    val gas: Long,
)
