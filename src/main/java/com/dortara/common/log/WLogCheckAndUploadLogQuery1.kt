/*
 * Invoking this object also yields the RunTimeLog createTime property reference, inlined.
 */
package com.dortara.common.log

object WLogCheckAndUploadLogQuery1 {
    inline operator fun invoke() = RunTimeLog::createTime
}
