package com.dortara.common.net

import com.google.gson.annotations.SerializedName

//收回资源
data class ParamsReclaimResource(
    @SerializedName("recordId")
    val recordId: String,
    @SerializedName("deviceUuid")
    val deviceUuid: String
)
