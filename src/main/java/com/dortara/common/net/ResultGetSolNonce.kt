/*
 * Gson reads a Solana nonce string from the "nonce" JSON key.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultGetSolNonce(@SerializedName("nonce") val nonce: String)
