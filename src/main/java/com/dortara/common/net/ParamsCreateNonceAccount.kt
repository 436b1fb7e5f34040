/*
 * Immutable Gson request body of four required strings, each written under a JSON key identical to
 * its property name.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsCreateNonceAccount(

    @SerializedName("recordId")
    val recordId: String,

    @SerializedName("nonceAccount")
    val nonceAccount: String,

    @SerializedName("rawHex")
    val rawHex: String,

    @SerializedName("deviceUuid")
    val deviceUuid: String
)
