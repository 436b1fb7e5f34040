/*
 * Maps an account-resources JSON payload onto Kotlin property names through Gson's @SerializedName
 * keys. Several keys are renamed: netLimit becomes bandwidthV2Sum, energyLimit becomes energySum,
 * and each freeNet key becomes a freeBandwidth property.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

/**
 * Every amount is a nullable BigDecimal, so callers must treat an absent key as null rather than
 * zero; only isActivated is non-null.
 */
data class ResultTrxAddressRes(
    @SerializedName("netLimit")
    val bandwidthV2Sum: BigDecimal?,

    @SerializedName("netAvailable")
    val bandwidthV2Available: BigDecimal?,

    @SerializedName("energyLimit")
    val energySum: BigDecimal?,

    @SerializedName("energyAvailable")
    val energyAvailable: BigDecimal?,

    @SerializedName("stakeNetPrice")
    val stakeNetPrice: BigDecimal?,

    @SerializedName("stakeEnergyPrice")
    val stakeEnergyPrice: BigDecimal?,

    @SerializedName("freeNetLimit")
    val freeBandwidthLimit: BigDecimal?,

    @SerializedName("freeNetUsed")
    val freeBandwidthUsed: BigDecimal?,

    @SerializedName("freeNetAvailable")
    val freeBandwidthAvailable: BigDecimal?,

    @SerializedName("isActive")
    val isActivated: Boolean,
)
