/*
 * Business exception for a failed balance lookup; its default message can be overridden.
 */
package com.dortara.common.exception

class GetBalanceFailedException(msg: String = "获取余额失败") : DortaraBusinessException(msg)
