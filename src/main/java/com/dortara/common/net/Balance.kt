/*
 * Holds one balance value as a string, under Gson key balance.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class Balance(
    @SerializedName("balance") val balance: String
)
