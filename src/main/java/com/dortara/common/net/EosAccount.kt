/*
 * Wraps a single account name string under the JSON key "account".
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class EosAccount(
    @SerializedName("account")
    val account: String,
)
