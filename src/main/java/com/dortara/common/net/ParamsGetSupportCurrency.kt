/*
 * Gson serializes this single deviceUuid string under the same JSON key.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetSupportCurrency (
        @SerializedName("deviceUuid")
        val deviceUuid: String

)
