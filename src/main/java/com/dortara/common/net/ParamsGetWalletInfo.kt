/*
 * Holds deviceUuid and walletId, mapped by Gson to identically named JSON keys.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetWalletInfo (

        @SerializedName("deviceUuid")
        val deviceUuid: String,
        @SerializedName("walletId")
        val walletId: String
)
