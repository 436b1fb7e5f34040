/*
 * Gson request body pairing deviceUuid with invitationCode, both non-null strings.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsCreateWallet(
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("invitationCode")
    val invitationCode: String
)
