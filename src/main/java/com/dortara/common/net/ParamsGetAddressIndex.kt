/*
 * Requires an address; currency is nullable and defaults to null when built in Kotlin.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetAddressIndex(
    @SerializedName("address")
    val address: String,
    @SerializedName("currency")
    val currency: String? = null
)
