/*
 * Invoking this object yields the RunTimeLog createTime property reference, inlined where called.
 */
package com.dortara.common.log

object WLogGetLogEq1 {
    inline operator fun invoke() = RunTimeLog::createTime
}
