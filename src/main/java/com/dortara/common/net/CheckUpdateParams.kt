/*
 * Serializes applicationId under JSON key appFlag, alongside an integer platform.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class CheckUpdateParams(
    @SerializedName("appFlag")
    val applicationId: String,
    @SerializedName("platform")
    val platform: Int
)
