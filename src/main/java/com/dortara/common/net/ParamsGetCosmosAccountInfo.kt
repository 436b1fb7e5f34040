/*
 * Carries an address, a currency and a device UUID; each Gson key matches its Kotlin property
 * name.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetCosmosAccountInfo(
    @SerializedName("address")
    val address: String,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("deviceUuid")
    val deviceUuid: String
)
