/*
 * Pairs a token account with its balance, kept as a string amount and a decimals count.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class SolTokenAccount(
        @SerializedName("amount") val amount: String,
        @SerializedName("decimals") val decimals: Int,
        @SerializedName("tokenAccount") val tokenAccount: String
)
