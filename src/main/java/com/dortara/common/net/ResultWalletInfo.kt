/*
 * Wraps a nested WalletInfo object that Gson reads from the "walletDTO" key.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultWalletInfo(
    @SerializedName("walletDTO")
    val walletDTO : WalletInfo
)
