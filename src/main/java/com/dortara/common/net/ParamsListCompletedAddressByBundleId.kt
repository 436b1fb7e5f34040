package com.dortara.common.net

import com.google.gson.annotations.SerializedName

//查询钱包地址明细
data class ParamsListCompletedAddressByBundleId(
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("walletId")
    val walletId: String,
    @SerializedName("bundleId")
    val bundleId: String
)
