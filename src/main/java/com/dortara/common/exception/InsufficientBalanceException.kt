/*
 * Business exception for insufficient balance, with a default message that callers may replace.
 */
package com.dortara.common.exception

class InsufficientBalanceException(msg: String = "余额不足") : DortaraBusinessException(msg)
