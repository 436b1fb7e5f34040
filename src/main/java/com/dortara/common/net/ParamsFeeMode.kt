/*
 * Wraps only a deviceUuid string, serialized by Gson under the same key.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsFeeMode(
    @SerializedName("deviceUuid")
    val deviceUuid: String
)
