/*
 * Maps a row of t_res_delegate_record_map, which links a delegate transaction record id to a
 * withdrawal transaction record id, together with a type code and a status code.
 */
package com.dortara.approval.core.db

import com.dortara.common.serverTime
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * 资源租借记录
 */
@DatabaseTable(tableName = "t_res_delegate_record_map")
class ResourceDelegateRecordMap {

    @DatabaseField(generatedId = true, columnName = "id", index = true, indexName = "index_t_btc_acc_id")
    var id: Int = 0

    @DatabaseField(columnName = "delegate_tx_record_id")
    var delegateTxRecordId: String? = null

    @DatabaseField(columnName = "withdraw_tx_record_id")
    var withdrawTxRecordId: String? = null

    @DatabaseField(columnName = "delegate_tx_type")
    var type: Int = 0

    @DatabaseField(columnName = "status")
    var status: Int = 0

    /**
     * Taken from serverTime() when the object is built, not from the local clock.
     */
    @DatabaseField(columnName = "create_time")
    var createTime: Long = serverTime()
}
