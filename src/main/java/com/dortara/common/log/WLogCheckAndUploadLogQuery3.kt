/*
 * Invoking this object returns the RunTimeLog level property reference, inlined at call sites.
 */
package com.dortara.common.log

object WLogCheckAndUploadLogQuery3 {
    inline operator fun invoke() = RunTimeLog::level
}
