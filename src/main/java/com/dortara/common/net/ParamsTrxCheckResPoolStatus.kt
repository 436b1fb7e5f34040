/*
 * Gson request body that carries a record ID and an integer delegate type.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsTrxCheckResPoolStatus (
    @SerializedName("recordId")
    val recordId: String,
    @SerializedName("delegateType")
    val delegateType: Int
)
