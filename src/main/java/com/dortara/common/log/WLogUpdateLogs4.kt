/*
 * Invoking this object returns the RunTimeLog uploadTime property reference, inlined at call
 * sites.
 */
package com.dortara.common.log

object WLogUpdateLogs4  {
    inline operator  fun  invoke() = RunTimeLog::uploadTime
}
