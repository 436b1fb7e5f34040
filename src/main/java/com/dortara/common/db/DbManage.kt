package com.dortara.common.db

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * One row holding the schema version of the database it lives in (see AbsDatabase).
 */
@DatabaseTable(tableName = "t_db_manage")
class DbManage {
    @DatabaseField(columnName = "id", generatedId = true)
    var id: Long = 0

    @DatabaseField(columnName = "version", defaultValue = "0")
    var version: Int = 0
}
