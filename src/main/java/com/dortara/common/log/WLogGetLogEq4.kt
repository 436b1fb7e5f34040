/*
 * Invoking this object yields the RunTimeLog level property reference, inlined where called.
 */
package com.dortara.common.log

object WLogGetLogEq4 {
    inline operator fun invoke() = RunTimeLog::level
}
