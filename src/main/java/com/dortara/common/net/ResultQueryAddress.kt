package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * 查询地址响应
 */
data class ResultQueryAddress(
    @SerializedName("currency") val currency: String,
    @SerializedName("layer") val layer: Long,
    @SerializedName("address") val address: String,
    @SerializedName("derivationPath") val derivationPath: String,
    @SerializedName("sign") val sign: String
)
