/*
 * Gson request body holding one address for an account info query.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetNearAccountInfo(
    @field:SerializedName("address")
    val address: String,
)
