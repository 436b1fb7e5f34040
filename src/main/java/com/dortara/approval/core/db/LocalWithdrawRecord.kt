/*
 * Maps one withdrawal record onto the t_withdraw_records table through ORMLite field annotations.
 * The database generates id, and recordId and businessId each carry a unique index. Equality holds
 * when any one of those three keys matches.
 */
package com.dortara.approval.core.db

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * 下发记录
 */
@DatabaseTable(tableName = "t_withdraw_records")
class LocalWithdrawRecord {

    @DatabaseField(generatedId = true, columnName = "id", index = true, indexName = "index_t_record_id")
    var id: Int = 0

    @DatabaseField(columnName = "record_id", uniqueIndex = true, uniqueIndexName = "index_record_id")
    var recordId: String = ""   //保证全局唯一

    @DatabaseField(columnName = "business_id", uniqueIndex = true, uniqueIndexName = "index_business_id")
    var businessId: String = ""

    @DatabaseField(columnName = "dortara_currency_id")
    var dortaraId: String? = null

    @DatabaseField(columnName = "target_address", index = true, indexName = "index_target_address")
    var targetAddress: String = ""

    @DatabaseField(columnName = "review_pub_keys")
    var reviewPubkeys: String = ""

    /**
     * Declared 2048 wide, while the other string columns keep ORMLite's default width.
     */
    @DatabaseField(columnName = "review_signs", width = 2048)
    var reviewSigns: String = ""

    @DatabaseField(columnName = "amount")
    var amount: Double = 0.0

     var amountStr: String = ""

    @DatabaseField(columnName = "accuracy")
    var accuracy: Int = 0

    @DatabaseField(columnName = "memo")
    var memo: String? = null

    @DatabaseField(columnName = "currency")
    var currency: String? = null


    /**
     * The "0" default applies at the column level when rows are inserted through the table
     * definition.
     */
    @DatabaseField(columnName = "status", defaultValue = "0")
    var status: Int = 0

    /**
     * Set from the local clock when the object is built; a row loaded from the table overwrites it
     * with the stored value.
     */
    @DatabaseField(columnName = "create_time")
    var createTime: Long = System.currentTimeMillis()

    @DatabaseField(columnName = "flag")
    var flag: String? = null
    /**
     * The argument must be the same runtime class. Then id, recordId and businessId are compared
     * in that order, and the first match returns true.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LocalWithdrawRecord

        if (id == other.id) return true
        if (recordId == other.recordId) return true
        if (businessId == other.businessId) return true

        return false
    }

    override fun hashCode(): Int {
        // Equality can hold through any one of three fields, so only a shared hash agrees with equals.
        return 0
    }

    @DatabaseField(columnName = "currency_name")
    var currencyName: String? = null

    @DatabaseField(columnName = "tokenId")
    var tokenId: String? = null

    /**
     * The type is nullable so the column can hold no value.
     */
    @DatabaseField(columnName = "sender_address_index")
    var senderAddressIndex: Long? = null
}
