/*
 * Gson reads a jetton wallet address from the "walletAddress" JSON key.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultJettonWalletAddress(@SerializedName("walletAddress") val walletAddress: String)
