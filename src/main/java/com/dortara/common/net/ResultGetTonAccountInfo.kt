/*
 * Gson reads a TON account's integer "status" and its "seqno", which stays null when absent.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultGetTonAccountInfo(
    @SerializedName("status") val status: Int,
    @SerializedName("seqno") val seqno: Long?,
)
