/*
 * Gson request body naming a transaction hash and its type, with the type defaulting to 0.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsTxStatus(
    @SerializedName("txHash")
    val txHash: String,
    @SerializedName("txType")
    val txType: Int = 0,
)
