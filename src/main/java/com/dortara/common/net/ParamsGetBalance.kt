/*
 * Holds currency and address strings plus a nullable flag, which has no default and must be passed
 * explicitly.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetBalance(
    @SerializedName("currency")
    val currency: String,
    @SerializedName("address")
    val address: String,
    @SerializedName("flag")
    val flag: String?
)
