/*
 * Pairs deviceUuid with address; Gson keeps both names unchanged as JSON keys.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetTonAccountInfo (
        @SerializedName("deviceUuid")
        val deviceUuid: String,
        @SerializedName("address")
        val address: String
)
