/*
 * Carries the parameters of a log-pull request; @SerializedName maps zipPassword, taskId,
 * uploadUrl and deviceId to the JSON keys compressPassword, id, preSignedUrl and uuid.
 */
package com.dortara.common.net.websocket

import com.google.gson.annotations.SerializedName

data class PullLogParams(
    var startTime: Long,
    var endTime: Long,
    val duplicate:Boolean = false,
    @SerializedName("compressPassword")
    val zipPassword: String? = null,
    @SerializedName("id")
    var taskId: String,
    @SerializedName("preSignedUrl")
    val uploadUrl: String,
    @SerializedName("uuid")
    val deviceId: String,
    var expire: Long,
)
