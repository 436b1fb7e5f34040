/*
 * Gson-mapped parameters: a required recordId and fromAddress, a Long addressLayer, and nullable
 * trxParams, shard, walletId and deviceUuid; each JSON key matches its property name.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsShardEosDelegate(
    @SerializedName("recordId")
    val recordId: String,
    @SerializedName("trxParams")
    val trxParams: String?,
    @SerializedName("shard")
    val shard: String?,
    @SerializedName("walletId")
    val walletId: String?,
    @SerializedName("deviceUuid")
    val deviceUuid: String?,
    @SerializedName("addressLayer")
    val addressLayer: Long,
    @SerializedName("fromAddress")
    val fromAddress: String,
)
