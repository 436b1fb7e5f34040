package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * 服务端返回的 nonce
 */
data class NonceResult(
    @SerializedName("nonce")
    val nonce: Long,
)
