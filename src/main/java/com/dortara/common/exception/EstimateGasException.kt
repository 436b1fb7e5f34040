/*
 * Business exception for failed gas estimation, carrying an integer code that defaults to zero.
 */
package com.dortara.common.exception

class EstimateGasException(msg: String = "估算gas失败", val code: Int = 0) : DortaraBusinessException(msg)
