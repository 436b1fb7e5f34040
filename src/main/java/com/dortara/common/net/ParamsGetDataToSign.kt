/*
 * Holds only an optional device UUID for Gson mapping.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetDataToSign(
    @SerializedName("deviceUuid")
    val deviceUuid: String? = null,
)
