/*
 * Gson request body giving a nonce account and the device UUID for a nonce query.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetSolNonce(
    @field:SerializedName("nonceAccount")
    val nonceAccount: String,
    @field:SerializedName("deviceUuid")
    val deviceUuid: String,
)
