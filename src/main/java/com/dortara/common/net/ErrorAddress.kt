/*
 * Links a device, address and currency with a fee-address flag; every field is nullable, so absent
 * keys stay null.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ErrorAddress(
    @SerializedName("deviceUuid")
    val deviceUuid: String?,
    @SerializedName("address")
    val address: String?,
    @SerializedName("currency")
    val currency: String?,
    @SerializedName("isFeeAddr")
    val isFeeAddr: Boolean?,
)
