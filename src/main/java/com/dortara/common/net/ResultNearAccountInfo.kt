/*
 * Gson reads a NEAR account's numeric nonce together with a block hash string.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultNearAccountInfo(
    @SerializedName("nonce") val nonce: Long,
    @SerializedName("blockHash") val blockHash: String,
)
