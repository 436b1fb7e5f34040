/*
 * Invoking this object returns the UploadTask status property reference, inlined at call sites.
 */
package com.dortara.common.log

object WLogGetNonUploadTasks1  {
    inline operator fun invoke() = UploadTask::status
}
