/*
 * Gson request body that names a wallet by device UUID and wallet ID.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetShard(
    @field:SerializedName("deviceUuid")
    val deviceUuid: String,
    @field:SerializedName("walletId")
    val walletId: String,
)
