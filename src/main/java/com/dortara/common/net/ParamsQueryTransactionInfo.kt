package com.dortara.common.net

import com.google.gson.annotations.SerializedName

//查询交易明细
data class ParamsQueryTransactionInfo(
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("walletId")
    val walletId: String,
    @SerializedName("trxId")
    val trxId: String
)
