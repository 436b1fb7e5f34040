/*
 * Gson-mapped record of one device participant: its name, type, organizer flag and join time, each
 * JSON key equal to its property name.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class Custodian(
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("isOrganizer")
    val isOrganizer: Boolean,
    @SerializedName("joinTime")
    val joinTime: Long,
    @SerializedName("name")
    val name: String,
    @SerializedName("type")
    val type: String
)
