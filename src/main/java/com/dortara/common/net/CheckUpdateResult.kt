/*
 * Describes one app release as Gson decodes it: names, description text, download and icon links,
 * and current and minimum versions, each given as a string plus an integer code.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * Each property is bound to its JSON key by annotation, so renaming a property alone leaves the
 * wire format unchanged.
 */
data class CheckUpdateResult(
    @SerializedName("appDescription")
    val appDescription: String,
    @SerializedName("appFlag")
    val appFlag: String,
    @SerializedName("appName")
    val appName: String,
    @SerializedName("currentVersion")
    val currentVersion: String,
    @SerializedName("currentVersionCode")
    val currentVersionCode: Int,
    @SerializedName("downloadCompleteUrl")
    val downloadCompleteUrl: String,
    @SerializedName("downloadUrl")
    val downloadUrl: String,
    @SerializedName("forceUpdate")
    val forceUpdate: Int,
    @SerializedName("icon")
    val icon: String,
    @SerializedName("iconComplete")
    val iconComplete: String,
    @SerializedName("minimumVersion")
    val minimumVersion: String,
    @SerializedName("minimumVersionCode")
    val minimumVersionCode: Int,
    @SerializedName("platform")
    val platform: Int,
    @SerializedName("updateDescription")
    val updateDescription: String
)
