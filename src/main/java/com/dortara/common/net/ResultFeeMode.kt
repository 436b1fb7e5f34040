/*
 * Gson result holding a fee mode as a plain integer code.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultFeeMode(
    @SerializedName("feeMode")
    val feeMode: Int,
)
