/*
 * Carries one currency entry; each property is read from the JSON key named in its annotation.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * isStar is an Int rather than a Boolean, and defaultAddressIndex maps to the shorter key
 * defaultAddrIndex.
 */
data class ServerCurrency(
        @SerializedName("currency") val currency: String,
        @SerializedName("currencyName") val currencyName: String,
        @SerializedName("customName") val customName: String,
        @SerializedName("decimals") val decimals: Int,
        @SerializedName("flag") val flag: String,
        @SerializedName("isStar") val isStar: Int,
        @SerializedName("defaultAddrIndex") val defaultAddressIndex: Long
)
