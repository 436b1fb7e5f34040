/*
 * Pairs a device UUID with a public key; neither may be null in Kotlin.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetEosAccount(
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("publicKey")
    val publicKey: String,
)
