/*
 * Key names for the screen parameters recorded with screen log entries.
 */
package com.dortara.common.log

object LogParams {
    const val LOG_PARAMS_SCREEN_NAME = "screen_name"
    const val LOG_PARAMS_SCREEN_CLASS = "screen_class"
}
