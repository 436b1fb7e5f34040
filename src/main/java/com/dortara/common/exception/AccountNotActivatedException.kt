/*
 * Business exception for an account that is not activated; its message can be overridden.
 */
package com.dortara.common.exception

class AccountNotActivatedException(msg: String = "账号未激活") : DortaraBusinessException(msg)
