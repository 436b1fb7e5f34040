package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * Latest ZEC block height; null when the server sends none.
 */
data class ZecBlockNum(
    @SerializedName("blockNum") val blockNum: Long?
)
