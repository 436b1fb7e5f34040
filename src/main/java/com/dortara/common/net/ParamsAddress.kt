package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * 上报参数（地址列表 + 设备信息）
 */
data class ParamsAddress(
    @SerializedName("addressList")
    val addressList: List<SupportCurrency>,
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("deviceDetail")
    val deviceDetail: String,
    @SerializedName("pushType")
    val pushType: Int? = null,
)
