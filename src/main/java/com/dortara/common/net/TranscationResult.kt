/*
 * Wraps a transaction hash that stays null when the response omits it.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class TranscationResult(
        @SerializedName("txHash")
        val txHash: String?
)
