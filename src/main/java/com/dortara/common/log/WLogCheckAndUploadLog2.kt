/*
 * Invoking this object returns the RunTimeLog createTime property reference, inlined at call
 * sites.
 */
package com.dortara.common.log

object WLogCheckAndUploadLog2 {
    inline operator fun invoke() = RunTimeLog::createTime
}
