/*
 * Gson request body carrying only a currency for a recent block hash query.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetSolRecentBlockHash(
    @field:SerializedName("currency")
    val currency: String,
)
