/*
 * Business exception for when the server address list cannot be obtained.
 */
package com.dortara.common.exception

class ServerAddressException(msg: String = "无法获取服务器地址列表") : DortaraBusinessException(msg)
