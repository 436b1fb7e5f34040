/*
 * Device settings; every field is fixed except isOnline, which stays mutable.
 */
package com.dortara.common.net.websocket

data class DeviceConfig(
    val alias: String,
    val uuid: String,
    val expireTime: Long,
    val logLevel: String, // 日志级别
    val useStatus: String, // 当前设备使用状态
    var isOnline: Boolean
)
