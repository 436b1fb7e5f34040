/*
 * Pairs an address with a non-null flag under Gson keys that match their names.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetJettonWalletAddress(
    @SerializedName("address")
    val address: String,
    @SerializedName("flag")
    val flag: String,
)
