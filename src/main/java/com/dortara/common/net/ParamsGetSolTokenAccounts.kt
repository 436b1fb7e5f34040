/*
 * Gson maps address and flag to JSON keys with the same names.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetSolTokenAccounts (
        @SerializedName("address")
        val address: String,
        @SerializedName("flag")
        val flag: String

)
