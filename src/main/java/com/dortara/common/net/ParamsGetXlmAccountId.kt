/*
 * Holds one address string, mapped by Gson to the JSON key address.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetXlmAccountId (

        @SerializedName("address")
        val address: String

)
