/*
 * Gson request body that carries rawHex, a string amount, a receiver address, an integer resource
 * type and a device UUID; every field is non-null.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsTrxDelegateRes(
    @SerializedName("rawHex")
    val rawHex: String,
    @SerializedName("amount")
    val amount: String,
    @SerializedName("receiverAddress")
    val receiverAddress: String,
    @SerializedName("resourceType")
    val resourceType: Int,
    @SerializedName("deviceUuid")
    val deviceUuid: String
)
