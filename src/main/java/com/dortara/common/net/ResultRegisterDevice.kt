package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * Token returned by registerDevice and refreshToken, sent back in the token header.
 */
data class ResultRegisterDevice(
    @SerializedName("token") val token: String
)
