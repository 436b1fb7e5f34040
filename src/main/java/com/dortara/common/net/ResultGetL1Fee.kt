/*
 * Gson result holding l1Fee as a raw string, left unparsed here.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultGetL1Fee(
    @SerializedName("l1Fee")
    val l1Fee: String
)
