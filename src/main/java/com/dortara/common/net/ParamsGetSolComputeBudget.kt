/*
 * Gson request body for a compute budget query, carrying only the device UUID.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetSolComputeBudget(
    @field:SerializedName("deviceUuid")
    val deviceUuid: String,
)
