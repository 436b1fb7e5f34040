/*
 * Invoking this object returns the RunTimeLog id property reference, inlined where called.
 */
package com.dortara.common.log

object WLogUpdateLogs2  {
    inline operator  fun  invoke() = RunTimeLog::id
}
