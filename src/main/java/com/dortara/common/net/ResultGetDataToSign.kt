/*
 * Gson result holding two strings, dataToSign and deviceUuid, from matching JSON keys.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultGetDataToSign(
    @SerializedName("dataToSign")
    val dataToSign: String,
    @SerializedName("deviceUuid")
    val deviceUuid: String
)
