/*
 * Wraps a single required address string under the Gson key address.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetAuthCode(
    @SerializedName("address")
    val address: String
)
