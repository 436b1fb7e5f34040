/*
 * Business exception for a missing SOL nonce account; its message can be overridden.
 */
package com.dortara.common.exception

class SolNonceAccountNotFoundException(msg: String = "未找到SOL nonce account") : DortaraBusinessException(msg)
