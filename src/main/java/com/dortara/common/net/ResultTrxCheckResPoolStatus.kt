/*
 * Holds a nullable transaction hash and an integer status code read from JSON.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultTrxCheckResPoolStatus(
    @SerializedName("txHash")
    val txHash : String?,
    @SerializedName("txStatus")
    val txStatus : Int
)
