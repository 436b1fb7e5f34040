/*
 * Gson request body holding a single required hex string field.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsDotPaymentQueryInfo(

    @SerializedName("hex")
    val hex: String


)
