/*
 * Holds the string error code reported when a currency is not supported.
 */
package com.dortara.approval.core.controller

object SocketErrorCodes {

    const val ERROR_CODE_CURRENCY_NOT_SUPPORTED = "1100"

}
