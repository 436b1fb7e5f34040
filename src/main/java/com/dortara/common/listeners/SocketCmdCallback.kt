/*
 * Callback contract through which a received socket command and its data are delivered.
 */
package com.dortara.common.listeners

interface SocketCmdCallback {
    fun onCmdReceived(cdm: String, data: String)
}
