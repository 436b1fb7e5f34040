/*
 * Carries the single "deviceUuid" string from a wallet-verification JSON response.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultVerifyWallet(
    @SerializedName("deviceUuid")
    val deviceUuid: String,
)
