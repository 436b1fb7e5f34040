/*
 * String tags naming the kinds of log entries, such as clicks, touches, crashes, screen changes
 * and exceptions.
 */
package com.dortara.common.log

object LogType {
    const val LOG_TYPE_CLICK = "click"
    const val LOG_TYPE_LONG_CLICK = "long_click"
    const val LOG_TYPE_LONG_TOUCH = "touch"
    const val LOG_TYPE_CRASH = "crash"
    const val LOG_TYPE_SCREEN = "screen_change"
    const val LOG_TYPE_EXCEPTION = "exception"
    const val LOG_TYPE_COMMON = "common"
}
