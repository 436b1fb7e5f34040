package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * 资源狀態参数
 */
data class ParamsResourceStatus(
    @SerializedName("recordId")
    val recordId: String,

    @SerializedName("delegateType")
    val delegateType: Int,
)
