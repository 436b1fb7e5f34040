/*
 * Gson result pairing a Long index with its currency string.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultGetAddressIndex(
    @SerializedName("index")
    val index: Long,
    @SerializedName("currency")
    val currency: String
)
