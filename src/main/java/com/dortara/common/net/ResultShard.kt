/*
 * Holds the single "shard" string that Gson reads from a JSON response.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultShard(
    @SerializedName("shard")
    val shard : String
)
