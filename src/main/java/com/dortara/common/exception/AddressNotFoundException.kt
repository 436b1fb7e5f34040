/*
 * Business exception raised when an address is not found; its default message can be replaced.
 */
package com.dortara.common.exception

class AddressNotFoundException(msg: String = "未找到地址") : DortaraBusinessException(msg)
