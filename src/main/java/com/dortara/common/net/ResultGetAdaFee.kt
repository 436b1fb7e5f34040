/*
 * Gson result holding feeA and feeB, both kept as unparsed strings.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultGetAdaFee(
    @SerializedName("feeA")
    val feeA: String,
    @SerializedName("feeB")
    val feeB: String
)
