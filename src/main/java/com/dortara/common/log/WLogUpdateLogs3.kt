package com.dortara.common.log

object WLogUpdateLogs3  {
    /**
     * Returns the upload property reference; a value comes only via get(log).
     */
    inline operator  fun  invoke() = RunTimeLog::upload
}
