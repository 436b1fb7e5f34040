/*
 * ORMLite entity for table t_public_key. Each row holds a text of public keys, an indexed integer
 * status, and creation and update times in epoch milliseconds.
 */
package com.dortara.approval.core.db

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/*
* 本地公钥
* */
@DatabaseTable(tableName = "t_public_key")
class LocalPublicKey {
    @DatabaseField(columnName = "id", generatedId = true, index = true, indexName = "index_public_key_id")
    var id: Int = 0

    /**
     * Defaults to 0 both in the column definition and in Kotlin.
     */
    @DatabaseField(columnName = "status", defaultValue = "0", index = true, indexName = "index_status")
    var status: Int = 0

    /**
     * LONG_STRING stores the value as long text rather than a width-limited string column.
     */
    @DatabaseField(columnName = "public_keys", dataType = DataType.LONG_STRING)
    var publicKeys: String = ""

    @DatabaseField(columnName = "create_time")
    var createTime: Long = System.currentTimeMillis()

    @DatabaseField(columnName = "update_time")
    var updateTime: Long = System.currentTimeMillis()

}
