/*
 * Wraps a single account string, which Gson maps to the key account.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetEosAccountRes(
    @SerializedName("account")
    val account: String
)
