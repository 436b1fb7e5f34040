/*
 * Business exception for a device that is already registered; callers may pass another message.
 */
package com.dortara.common.exception

class DeviceExistsException(msg: String = "设备已注册") : DortaraBusinessException(msg)
