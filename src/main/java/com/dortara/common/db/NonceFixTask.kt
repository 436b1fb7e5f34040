/*
 * Persists one nonce correction task per row, tied to a currency and an address and tracked by an
 * integer status.
 */
package com.dortara.common.db

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "t_nonce_fix_task")
class NonceFixTask {
    @DatabaseField(columnName = "id", generatedId = true)
    var id: Long = 0

    @DatabaseField(columnName = "nonce")
    var nonce: Long? = null

    @DatabaseField(columnName = "status")
    var status: Int = 0

    @DatabaseField(columnName = "currency")
    var currency: String = ""

    @DatabaseField(columnName = "address")
    var address: String = ""

    /**
     * Set to construction time in milliseconds; ORMLite overwrites it with the stored value when
     * it loads a row.
     */
    @DatabaseField(columnName = "create_time")
    var createTime: Long = System.currentTimeMillis()

}
