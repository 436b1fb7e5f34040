/*
 * Gson request body with a required hex; currency defaults to null when omitted.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsDecodeTransaction(
    @SerializedName("hex")
    val hex: String,

    @SerializedName("currency")
    val currency: String? = null

)
