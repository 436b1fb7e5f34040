/*
 * Carries a single string, which Gson maps to key authCode.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class AuthCode(
    @SerializedName("authCode") val authCode: String
)
