/*
 * Gson request body pairing an address with a currency for a nonce query.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetNonce(
    @field:SerializedName("address")
    val address: String,
    @field:SerializedName("currency")
    val currency: String
)
