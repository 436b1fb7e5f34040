package com.dortara.common.net

import com.google.gson.annotations.SerializedName

//查询钱包地址明细
data class ParamsListCompletedAddress(
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("walletId")
    val walletId: String,
    @SerializedName("after")
    val after: String,
    @SerializedName("pageNum")
    val pageNum: String
)
