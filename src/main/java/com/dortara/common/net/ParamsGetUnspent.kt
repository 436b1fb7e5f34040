/*
 * Pairs address and currency, which Gson maps to identically named JSON keys.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetUnspent (
        @SerializedName("address")
        val address: String,
        @SerializedName("currency")
        val currency: String
)
