/*
 * Gson-mapped parameters naming a receiverAddress, an Int resourceType and an amount held as a
 * String, plus device, wallet, shard, trxParams and sender fields.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * Unlike the sibling parameter classes it carries no recordId, and deviceUuid is non-null.
 */
data class ParamsShardTrxDelegateRes(
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("walletId")
    val walletId: String?,
    @SerializedName("shard")
    val shard: String?,
    @SerializedName("trxParams")
    val trxParams: String?,
    @SerializedName("receiverAddress")
    val receiverAddress: String,
    @SerializedName("resourceType")
    val resourceType: Int,
    @SerializedName("amount")
    val amount: String,
    @SerializedName("addressLayer")
    val addressLayer: Long,
    @SerializedName("fromAddress")
    val fromAddress: String,
)
