package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * @param blockId 区块ID
 * @param blockNumber 区块高度
 * @param blockTimestamp 区块timestamp
 */
data class ReferenceInfo(
    @SerializedName("blockId")
    val blockId: String,
    @SerializedName("blockNumber")
    val blockNumber: Long,
    @SerializedName("blockTimestamp")
    val blockTimestamp: Long,
)
