/*
 * Invoking this object returns the RunTimeLog type property reference, inlined at call sites.
 */
package com.dortara.common.log

object WLogGetLog1 {
    inline operator fun invoke() = RunTimeLog::type
}
