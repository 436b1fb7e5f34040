/*
 * Pairs recordId with rawHex, both required strings, under identical Gson keys.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsEosDelegate (
    @SerializedName("recordId")
    val recordId:String,
    @SerializedName("rawHex")
    val rawHex:String
)
