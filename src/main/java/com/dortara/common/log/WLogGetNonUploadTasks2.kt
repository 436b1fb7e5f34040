/*
 * Invoking this object also yields the UploadTask status property reference, inlined where called.
 */
package com.dortara.common.log

object WLogGetNonUploadTasks2  {
    inline operator fun invoke() = UploadTask::status
}
