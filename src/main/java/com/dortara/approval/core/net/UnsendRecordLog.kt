/*
 * One unsent withdrawal entry: its id plus a numeric code and a message.
 */
package com.dortara.approval.core.net

data class UnsendRecordLog(val withdrawId: String, val unsentCode: Int, val unsentMsg: String)
