/*
 * Holds one account name, which Gson writes under the JSON key accountName.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetCanDelegatedMaxSize(
    @SerializedName("accountName")
    val accountName: String,
)
