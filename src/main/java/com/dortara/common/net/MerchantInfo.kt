package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * 商家信息
 */
data class MerchantInfo(
    @SerializedName("merchantId")
    val merchantId: String,
    @SerializedName("uuid")
    val deviceUuid: String,
)
