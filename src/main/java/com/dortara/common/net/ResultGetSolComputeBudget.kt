/*
 * Gson result with an Int computeUnitLimit and a Long computeUnitPrice, read from matching keys.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultGetSolComputeBudget(
    @SerializedName("computeUnitLimit")
    val computeUnitLimit: Int,
    @SerializedName("computeUnitPrice")
    val computeUnitPrice: Long
)
