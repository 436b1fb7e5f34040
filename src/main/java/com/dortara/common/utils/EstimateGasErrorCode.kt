/*
 * Numeric error codes for gas estimation failures, one constant per cause.
 */
package com.dortara.common.utils

object EstimateGasErrorCode {
    const val INSUFFICIENT_BALANCE = 3097
    const val ADDRESS_FORMAT_ERROR = 3099
    const val CONTRACT_NOT_SUPPORT_TRANSFER = 3098
    const val PARAMS_ERROR = 3100
    const val INSUFFICIENT_FEE = 3101
}
