/*
 * Pairs deviceUuid with invitationCode; Gson maps both to identically named JSON keys.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsJoinBackup (
        @SerializedName("deviceUuid")
        val deviceUuid: String,
        @SerializedName("invitationCode")
        val invitationCode: String
)
