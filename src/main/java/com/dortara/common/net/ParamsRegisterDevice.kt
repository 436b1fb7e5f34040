package com.dortara.common.net

import com.google.gson.annotations.SerializedName

//注册设备
data class ParamsRegisterDevice(
    @SerializedName("dataToSign")
    val dataToSign: String,
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("devicePublicKey")
    val devicePublicKey: String,
    @SerializedName("signature")
    val signature: String
)
