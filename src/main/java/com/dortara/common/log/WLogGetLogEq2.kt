/*
 * Invoking this object yields the RunTimeLog type property reference, inlined where called.
 */
package com.dortara.common.log

object WLogGetLogEq2 {
    inline operator fun invoke() = RunTimeLog::type
}
