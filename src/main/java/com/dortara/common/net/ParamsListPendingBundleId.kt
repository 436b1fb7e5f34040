package com.dortara.common.net

import com.google.gson.annotations.SerializedName

//查询工单明细
data class ParamsListPendingBundleId (
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("walletId")
    val walletId: String
)
