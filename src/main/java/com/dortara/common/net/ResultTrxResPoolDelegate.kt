/*
 * Holds a record id string and an integer resource type read from JSON.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultTrxResPoolDelegate(
    @SerializedName("recordId")
    val recordId: String,

    @SerializedName("resourceType")
    val resourceType: Int,
)
