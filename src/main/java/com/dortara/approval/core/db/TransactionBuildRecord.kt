/*
 * Adds business id, currency id and a fee limit override to Transaction's columns in
 * t_build_transaction_records. The business id is indexed but not unique.
 */
package com.dortara.approval.core.db

import com.dortara.common.db.Transaction
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "t_build_transaction_records")
class TransactionBuildRecord: Transaction() {
    @DatabaseField(columnName = "business_id", index = true, indexName = "index_data_business_id")
    var businessId: String = ""
    @DatabaseField(columnName = "dortara_currency_id")
    var dortaraId: String? = null

    @DatabaseField(columnName = "fee_limit_override")
    var feeLimitOverride: Int?=0
}
