/*
 * Gson reads a transaction hash together with its integer status code.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultResourceStatus(
    @SerializedName("txHash") val txHash: String,
    @SerializedName("txStatus") val txStatus: Int
)
