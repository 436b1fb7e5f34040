/*
 * Pairs one device's UUID with its list of Log entries for Gson.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class DeviceLog(
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("logs")
    val logs: List<Log>
) {
}
