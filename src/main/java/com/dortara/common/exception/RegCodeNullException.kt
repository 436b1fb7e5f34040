/*
 * Business exception for an empty registration code; its message can be overridden.
 */
package com.dortara.common.exception

class RegCodeNullException(msg: String = "注册码不可为空") : DortaraBusinessException(msg)
