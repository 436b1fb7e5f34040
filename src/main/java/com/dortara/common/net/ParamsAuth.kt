package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * 认证参数（授权码 + 设备公钥）
 */
data class ParamsAuth(
    @SerializedName("authorizationCode")
    val authorizationCode: String,
    @SerializedName("devicePubkey")
    val devicePubkey: String,
    @SerializedName("deviceRemark")
    val deviceRemark: String,
    @SerializedName("deviceUuid")
    val deviceUuid: String? = null,
)
