/*
 * Shared Long constants for the timers of the transaction-building scheduled tasks.
 */
package com.dortara.common.utils

object ScheduledTaskTimer {
    const val BUILD_TRANSACTION_TIMER = 30000L
    const val TRX_BUILD_TRANSACTION_TIMER = 20000L
    const val DISPATCH_BUILD_TRANSACTION_TIMER = 10000L
}
