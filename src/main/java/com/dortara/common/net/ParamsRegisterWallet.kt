package com.dortara.common.net

import com.google.gson.annotations.SerializedName

//注册钱包
data class ParamsRegisterWallet(
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("devicePublicKey")
    val devicePublicKey: String,
    @SerializedName("threshold")
    val threshold: String,
    @SerializedName("custodianSize")
    val custodianSize: String
)
