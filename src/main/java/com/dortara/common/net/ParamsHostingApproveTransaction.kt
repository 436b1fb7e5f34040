/*
 * Combines deviceUuid, walletId and trxId into one object whose fields Gson maps to identically
 * named JSON keys.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsHostingApproveTransaction (
        @SerializedName("deviceUuid")
        val deviceUuid: String,
        @SerializedName("walletId")
        val walletId: String,
        @SerializedName("trxId")
        val trxId: String
)
