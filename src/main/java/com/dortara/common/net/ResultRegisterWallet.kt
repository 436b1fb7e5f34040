/*
 * Gson reads a wallet registration reply: wallet ID, invitation code and TEE public key, each
 * declared as a non-null String.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultRegisterWallet(
    @SerializedName("walletId") val walletId: String,
    @SerializedName("invitationCode") val invitationCode: String,
    @SerializedName("teePublicKey") val teePublicKey: String,
)
