/*
 * Gson maps the JSON key bundleId into this single-field result.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultGenAddress(
    @SerializedName("bundleId")
    val bundleId: String
)
