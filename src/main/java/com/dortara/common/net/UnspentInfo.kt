package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * One unspent output as the server lists it; the value stays the received string.
 */
data class UnspentInfo(
    @SerializedName("txHash") val txHash: String?,
    @SerializedName("txOutputN") val txOutputN: Int,
    @SerializedName("txValue") val txValue: String
)
