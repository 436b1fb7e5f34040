/*
 * Gson request body giving an address and device UUID to look up nonce accounts.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetSolNonceAccounts(
    @field:SerializedName("address")
    val address: String,
    @field:SerializedName("deviceUuid")
    val deviceUuid: String,
)
