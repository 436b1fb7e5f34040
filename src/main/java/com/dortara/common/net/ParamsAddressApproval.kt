package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * 地址审批参数
 */
data class ParamsAddressApproval(
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("walletId")
    val walletId: String,
    @SerializedName("bundleId")
    val bundleId: String,
)
