/*
 * String command names for socket messages: resending an order, overriding a withdrawal limit,
 * cancelling an order, and adding or deleting keys.
 */
package com.dortara.approval.core.utils

object SocketMsgCmd {
    const val REBUILD_ORDER = "resend"              // 重发单子
    const val CMD_OVERRIDE_LIMIT = "withdraw_records_override_limit"  // override限额

    const val CMD_CANCEL_ORDER = "cancel_order"     // 通知后台订单完成广播

    /**
     * 公钥管理指令
     */
    const val CMD_ADD_SENDER = "add_sender"
    const val CMD_DEL_PUBKEY = "del_pubkey"
}
