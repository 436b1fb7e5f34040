/*
 * Returns RunTimeLog's upload property explicitly typed as mutable, so callers can assign Int
 * values.
 */
package com.dortara.common.log

import kotlin.reflect.KMutableProperty1

object WLogUpdateLogs3  {
    inline operator  fun  invoke(): KMutableProperty1<RunTimeLog, Int> = RunTimeLog::upload
}
