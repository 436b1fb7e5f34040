/*
 * Maps one row of t_address through ORMLite annotations. The row holds an address for a currency
 * at a numeric index, plus status, timestamps and upload and deletion flags. Identity is the
 * triple of address, currency and addressIndex: the database enforces it with one composite unique
 * index, and equals and hashCode compare the same triple.
 */
package com.dortara.common.db

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "t_address")
open class Address{
    /**
     * The database generates the id on insert, so the 0 is only a placeholder before the row is
     * saved.
     */
    @DatabaseField(columnName = "id",generatedId = true,index = true,indexName = "index_address_id")
    var id = 0
    /**
     * address, currency and addressIndex share uniqueIndexName index_address with uniqueCombo, so
     * the database rejects a second row with the same three values.
     */
    @DatabaseField(columnName = "address", canBeNull = false,uniqueCombo = true,uniqueIndex = true,uniqueIndexName = "index_address")
    var address = ""
    @DatabaseField(columnName = "currency", canBeNull = false,uniqueCombo = true,uniqueIndex = true,uniqueIndexName = "index_address")
    var currency = ""
    @DatabaseField(columnName = "sign", canBeNull = false)
    var sign = ""
    @DatabaseField(columnName = "private_key")
    var privateKey: String? = null

    @DatabaseField(columnName = "address_index", canBeNull = false, uniqueCombo = true, uniqueIndex = true, uniqueIndexName = "index_address")
    var addressIndex: Long = 0L

    @DatabaseField(columnName = "status", defaultValue = "0")
    var status = 0

    /**
     * Both timestamps take the current millis at construction; updateTime stores that value as a
     * decimal string.
     */
    @DatabaseField(columnName = "create_time")
    var createTime: Long = System.currentTimeMillis()

    @DatabaseField(columnName = "update_time")
    var updateTime: String = System.currentTimeMillis().toString()
    /**扩展字段**/
    @DatabaseField(columnName = "path")
    var path: String? = ""
    @DatabaseField(columnName = "account")
    var account: String? = ""
    @DatabaseField(columnName = "col_in_excel", defaultValue = "0")
    var colInExcel: Long = 0
    @DatabaseField(columnName = "remark")
    var remark:String? = null
    @DatabaseField(columnName = "type")
    var type = 0
    @DatabaseField(columnName = "upload_log")
    var uploadLog: String? = null
    @DatabaseField(columnName = "upload_status", defaultValue = "0")
    var uploadStatus = 0
    @DatabaseField(columnName = "upload_time")
    var uploadTime: String? = null
    @DatabaseField(columnName = "is_fee", defaultValue = "0")
    var isFee = 0
    @DatabaseField(columnName = "is_deleted", defaultValue = "0")
    var isDeleted = 0
    @DatabaseField(columnName = "receive_address")
    var receiveAddress: String? = null
    @DatabaseField(columnName = "sequence")
    var sequence: Int? = null

    /**
     * Prints only the identity fields, sign, status and createTime, leaving out privateKey and the
     * extension columns.
     */
    override fun toString(): String {
        return "Address(id=$id, address=$address, currency=$currency, sign=$sign, addressIndex=$addressIndex, status=$status, createTime=$createTime)"
    }
    /**
     * Ignores id, so an unsaved object equals a stored row with the same address, currency and
     * index.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Address) return false
        if (address != other.address) return false
        if (currency != other.currency) return false
        if (addressIndex != other.addressIndex) return false
        return true
    }
    override fun hashCode(): Int {
        // The multiply is done in Long before addressIndex is added and the sum is truncated to
        // Int. For example, if address hashes to 1 and currency to 2: (1*31+2)*31 = 1023, and with
        // addressIndex 5 the result is 1028.
        val temp1 = ((address.hashCode()*31 + currency.hashCode()).toLong()*31)
        return (temp1+addressIndex).toInt()
    }
}
