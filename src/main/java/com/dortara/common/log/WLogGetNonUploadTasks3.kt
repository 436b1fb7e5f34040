/*
 * Invoking this object returns the UploadTask taskId property reference, inlined at call sites.
 */
package com.dortara.common.log

object WLogGetNonUploadTasks3  {
    inline operator fun invoke() = UploadTask::taskId
}
