package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * 日志
 */
data class Log(
    @SerializedName("logContent")
    val logContent: String,
    @SerializedName("logTime")
    val logTime: String,
    @SerializedName("logLevel")
    val logLevel: String,
)
