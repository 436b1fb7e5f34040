package com.dortara.common.log

object WLogCheckAndUploadLogQuery2 {
    /**
     * Yields the upload property reference; apply it to a RunTimeLog to read.
     */
    inline operator fun invoke() = RunTimeLog::upload
}
