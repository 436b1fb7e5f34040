/*
 * Holds CPU, net and RAM minimums and added amounts as BigDecimal; JSON keys minimumX and addedX
 * fill xLimit and xAmount.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

data class EosResLimit(
    @SerializedName("minimumCpu")
    val cpuLimit: BigDecimal,
    @SerializedName("minimumNet")
    val netLimit: BigDecimal,
    @SerializedName("minimumRam")
    val ramLimit: BigDecimal,
    @SerializedName("addedCpu")
    val cpuAmount: BigDecimal,
    @SerializedName("addedRam")
    val ramAmount: BigDecimal,
    @SerializedName("addedNet")
    val netAmount: BigDecimal,
)
