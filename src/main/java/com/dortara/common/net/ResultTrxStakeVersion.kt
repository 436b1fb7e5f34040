package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * TRX staking version in use on chain, "V1" or "V2".
 */
data class ResultTrxStakeVersion(
    @SerializedName("version") val version: String?
)
