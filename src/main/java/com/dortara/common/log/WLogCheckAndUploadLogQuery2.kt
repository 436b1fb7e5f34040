/*
 * Returns RunTimeLog's upload property as an explicitly typed KMutableProperty1, so callers can
 * write Int values.
 */
package com.dortara.common.log

import kotlin.reflect.KMutableProperty1

object WLogCheckAndUploadLogQuery2 {
    inline operator fun invoke(): KMutableProperty1<RunTimeLog, Int> = RunTimeLog::upload
}
