/*
 * ORMLite entity for table t_bitcoin_record_id_map; each row pairs an acc_record_id string with an
 * origin_record_id string, keyed by a generated integer id.
 */
package com.dortara.approval.core.db

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * 比特币加速的表
 */
@DatabaseTable(tableName = "t_bitcoin_record_id_map")
class BitcoinAccelerateRecordIdMap {
    @DatabaseField(columnName = "id", generatedId = true, index = true, indexName = "index_t_btc_acc_id")
    var id: Int = 0

    @DatabaseField(columnName = "acc_record_id")
    var accRecordId: String? = null

    @DatabaseField(columnName = "origin_record_id")
    var originRecordId: String? = null
}
