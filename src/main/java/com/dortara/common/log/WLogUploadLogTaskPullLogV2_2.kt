/*
 * Invoking this object likewise returns the RunTimeLog createTime property reference, inlined.
 */
package com.dortara.common.log

object WLogUploadLogTaskPullLogV2_2 {
    inline operator fun invoke() = RunTimeLog::createTime
}
