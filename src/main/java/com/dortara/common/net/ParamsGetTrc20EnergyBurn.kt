/*
 * Wraps one flag string, which Gson writes as the JSON key flag.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetTrc20EnergyBurn (
        @SerializedName("flag")
        val flag: String

)
