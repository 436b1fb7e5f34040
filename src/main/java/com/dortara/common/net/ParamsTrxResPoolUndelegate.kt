/*
 * Gson request body that carries only a record ID and a device UUID.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsTrxResPoolUndelegate(
    @SerializedName("recordId")
    val recordId: String,
    @SerializedName("deviceUuid")
    val deviceUuid: String
)
