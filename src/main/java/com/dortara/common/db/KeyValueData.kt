/*
 * Stores grouped string settings as ORMLite rows, each addressed by a group and a data key.
 */
package com.dortara.common.db

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "t_key_value")
class KeyValueData{

    @DatabaseField(columnName = "id",generatedId = true, index = true, indexName = "index_k_v_id")
    var id: Long = 0

    /** 分组 */
    @DatabaseField(columnName = "group", uniqueIndex = true, uniqueIndexName = "index_group_key")
    var group: String = ""

    /**
     * Shares index_group_key with group, so the two form one unique index: a key may repeat across
     * groups, but inserting the same group and key twice fails.
     */
    @DatabaseField(columnName = "data_key", uniqueIndex = true, uniqueIndexName = "index_group_key")
    var dataKey: String = ""

    @DatabaseField(columnName = "data_value",index = true, indexName = "index_address")
    var dataValue: String = ""


    companion object {
        const val GROUP_HOTFIX = "hotfix"
        const val FIXED = "fixed"
        const val NOT_FIXED = "not fixed"
    }

}
