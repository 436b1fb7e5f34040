/*
 * String error codes: 4001 for a missing order, 4002 for an unfinished one.
 */
package com.dortara.approval.core.utils

object SocketErrorCode {
    /**
     * 订单不存在
     */
    const val CODE_ORDER_NOT_EXISTS = "4001"

    /**
     * 订单未结束
     */
    const val CODE_ORDER_IS_NOT_END = "4002"
}
