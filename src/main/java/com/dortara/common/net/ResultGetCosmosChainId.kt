/*
 * Gson result carrying one chainId string, read from the JSON key chainId.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultGetCosmosChainId(
    @SerializedName("chainId")
    val chainId: String,
)
