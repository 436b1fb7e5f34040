/*
 * Named integer codes 30001 to 30006 for failure cases when sending a transaction.
 */
package com.dortara.common.utils

object SendTransactionErrorCode {

    const val NONCE_TOO_LOW = 30001

    const val USED_UNSPENT = 30002

    const val NON_EXIST_UNSPEND = 30003

    const val INVALID_REFERENCE = 30004

    const val INSUFFICIENT_BALANCE = 30005

    const val ORDER_CANCELED = 30006
}
