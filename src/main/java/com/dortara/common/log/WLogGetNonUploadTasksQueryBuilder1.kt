/*
 * Invoking this object yields the UploadTask createTime property reference, inlined where called.
 */
package com.dortara.common.log

object WLogGetNonUploadTasksQueryBuilder1  {
    inline operator fun invoke() =
        UploadTask::createTime
}
