/*
 * Carries one block hash string that Gson reads from the "blockHash" key.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultSolRecentBlock(
    @SerializedName("blockHash")
    val blockHash : String
)
