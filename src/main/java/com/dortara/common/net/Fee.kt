package com.dortara.common.net

import com.dortara.common.serverTime
import com.google.gson.annotations.SerializedName

/**
 * 服务器返回的手续费信息
 * @property txFee 手续费
 *
 */
data class Fee(
    @SerializedName("txFee") val txFee: String,
) {
    // 创建时的服务器时间
    val time: Long = serverTime()
}
