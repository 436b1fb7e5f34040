/*
 * Business exception for failing to load the TRX fee configuration; its message can be overridden.
 */
package com.dortara.common.exception

class GetTrxFeeConfigFailedException(msg: String = "获取TRX费用配置失败") : DortaraBusinessException(msg)
