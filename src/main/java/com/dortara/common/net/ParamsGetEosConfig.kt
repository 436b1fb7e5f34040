/*
 * Carries only a device UUID, which Gson writes under the key deviceUuid.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetEosConfig(
    @SerializedName("deviceUuid")
    val deviceUuid: String,
)
