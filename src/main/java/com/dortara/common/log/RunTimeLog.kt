/*
 * ORMLite-mapped row in t_runtime_log for one log entry: its type, level and JSON parameters, an
 * upload flag, and timestamps from serverTime() kept as strings. upload() marks the entry as sent.
 */
package com.dortara.common.log

import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "t_runtime_log")
class RunTimeLog {
    @DatabaseField(columnName = "id", generatedId = true, index = true, indexName = "index_log_id")
    var id: Long = 0

    /**
     * Stays 0 until upload() sets it to 1.
     */
    @DatabaseField(columnName = "upload", defaultValue = "0", index = true, indexName = "index_upload")
    var upload : Int = 0

    @DatabaseField(columnName = "upload_time")
    var uploadTime : String? = null

    @DatabaseField(columnName = "type")
    var type : String = ""

    @DatabaseField(columnName = "level")
    var level : Int? = 0

    // Setting the object also stores its JSON form in params
    var paramsObj : Any? = null
    set(value) {
        // params is written before the field, and paramsObj is not a database column, so only the
        // JSON form survives a reload.
        params = value.toJson()
        field = value
    }
    @DatabaseField(columnName = "params", dataType = DataType.LONG_STRING)
    var params : String? = ""

    /**
     * Stamped with serverTime() when the object is constructed.
     */
    @DatabaseField(columnName = "create_time")
    var createTime : String? = serverTime().toString()

    fun upload(): RunTimeLog {
        uploadTime = serverTime().toString()
        upload = 1
        return this
    }

}
