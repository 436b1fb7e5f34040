/*
 * ORMLite-mapped row in t_upload_task describing one log upload batch: its status, time window,
 * expiry, log count, archive password, target URL and timestamps. Its identity is taskId alone, a
 * random UUID that is the primary key and the only input to equals and hashCode. upload() marks
 * the task successful.
 */
package com.dortara.common.log

import com.dortara.common.serverTime
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.UUID

@DatabaseTable(tableName = "t_upload_task")
class UploadTask {
    /**
     * Values stored in status; new tasks start pending and upload() sets success.
     */
    companion object {
        const val STATUS_UPLOAD_PENDING = 0
        const val STATUS_UPLOAD_SUCCESS = 1
        const val STATUS_UPLOAD_FAILED = 2
        const val STATUS_UPLOAD_EXPIRE = 3
    }

    @DatabaseField(columnName = "task_id", id = true, index = true, indexName = "index_task_id_str")
    var taskId : String = UUID.randomUUID().toString()

    @DatabaseField(columnName = "status")
    var status: Int = STATUS_UPLOAD_PENDING

    @DatabaseField(columnName = "start_time")
    var startTime: Long? = null

    @DatabaseField(columnName = "end_time")
    var endTime: Long? = null

    @DatabaseField(columnName = "expire_time")
    var expireTime: Long? = null

    @DatabaseField(columnName = "log_count")
    var logCount : Long? = null

    @DatabaseField(columnName = "zip_password")
    var zipPassword : String? = null

    @DatabaseField(columnName = "upload_url")
    var uploadUrl : String? = null

    @DatabaseField(columnName = "upload_time")
    var uploadTime : Long? = null

    /**
     * Taken from serverTime() at construction, as a Long rather than the string RunTimeLog keeps.
     */
    @DatabaseField(columnName = "create_time")
    var createTime: Long? = serverTime()

    /**
     * Returns the same object, so the call can be chained.
     */
    fun upload(): UploadTask {
        uploadTime = serverTime()
        status = STATUS_UPLOAD_SUCCESS
        return this
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UploadTask

        if (taskId != other.taskId) return false

        return true
    }

    override fun hashCode(): Int {
        return taskId.hashCode()
    }


}
