/*
 * Holds the string constant sent as the socket command to cancel an order.
 */
package com.dortara.approval.core.controller

object SocketCommand {

  const val CANCEL_ORDER = "withdraw_cancel"
}
