/*
 * Gson-mapped resource snapshot of an account: for each of CPU, net and RAM it carries the
 * available, maximum and used amounts as Double values.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class EosAccountRes(
    @SerializedName("cpuAvailable")
    val cpuAvailable: Double,
    @SerializedName("cpuMax")
    val cpuMax: Double,
    @SerializedName("cpuUsed")
    val cpuUsed: Double,
    @SerializedName("netAvailable")
    val netAvailable: Double,
    @SerializedName("netMax")
    val netMax: Double,
    @SerializedName("netUsed")
    val netUsed: Double,
    @SerializedName("ramAvailable")
    val ramAvailable: Double,
    @SerializedName("ramMax")
    val ramMax: Double,
    @SerializedName("ramUsed")
    val ramUsed: Double
)
