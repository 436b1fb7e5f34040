/*
 * Gson result identifying a delegated resource record by its id and an integer resource type.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultDelegateResourceRecord(
    @SerializedName("recordId")
    val recordId: String,
    @SerializedName("resourceType")
    val resourceType: Int,
)
