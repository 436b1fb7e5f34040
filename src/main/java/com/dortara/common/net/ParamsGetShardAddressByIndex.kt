/*
 * Gson request body for a shard address lookup by device UUID, wallet ID and target layer.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * Amount and currency default to null, so callers may leave them out.
 */
data class ParamsGetShardAddressByIndex(
    @field:SerializedName("deviceUuid")
    val deviceUuid: String,
    @field:SerializedName("walletId")
    val walletId: String,
    @field:SerializedName("targetLayer")
    val targetLayer: Long,
    @field:SerializedName("amount")
    val amount: Int? = null,
    @field:SerializedName("currency")
    val currency: String? = null,
)
