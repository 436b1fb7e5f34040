package com.dortara.common.net

import com.google.gson.annotations.SerializedName

//踢下线
data class ParamsKickOutCustodian(
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("invitationCode")
    val invitationCode: String,
    @SerializedName("kickOutDeviceUuid")
    val kickOutDeviceUuid: String
)
