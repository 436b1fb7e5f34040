/*
 * Wraps one address string under the JSON key address for Gson.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetTrxAddressRes (
        @SerializedName("address")
        val address: String

)
