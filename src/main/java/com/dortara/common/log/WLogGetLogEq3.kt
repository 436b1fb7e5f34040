/*
 * Invoking this object returns the RunTimeLog id property reference, inlined at call sites.
 */
package com.dortara.common.log

object WLogGetLogEq3 {
    inline operator  fun invoke() = RunTimeLog::id
}
