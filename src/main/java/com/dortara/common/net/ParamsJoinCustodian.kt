/*
 * Holds the same deviceUuid and invitationCode fields as ParamsJoinBackup, with identical Gson
 * JSON keys.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsJoinCustodian (
        @SerializedName("deviceUuid")
        val deviceUuid: String,
        @SerializedName("invitationCode")
        val invitationCode: String
)
