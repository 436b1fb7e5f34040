/*
 * Business exception whose default message reports that device information is not initialized.
 */
package com.dortara.common.exception

class DeviceStateErrorException(msg: String = "设备信息未初始化") : DortaraBusinessException(msg)
