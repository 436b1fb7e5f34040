/*
 * Records one bandwidth or energy delegation between two addresses as an ORMLite row, along with
 * where the resource came from and a status that moves through delegate and undelegate codes.
 * from_address, to_address and record_id each have their own index.
 */
package com.dortara.common.db

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.math.BigDecimal

@DatabaseTable(tableName = "t_resource_delegate_record")
class ResourceDelegateRecord {
    @DatabaseField(columnName = "id", generatedId = true)
    var id: Long = 0

    @DatabaseField(columnName = "resource_origin")
    var resourceOrigin: Int = ORIGIN_FEE_ADDRESS

    @DatabaseField(columnName = "resource_type")
    var resourceType: Int = TYPE_BANDWIDTH

    /**
     * Starts at STATUS_DELEGATE_BROADCAST. Codes 0 to 2 cover delegation, and codes 3 and 4 cover
     * undelegation.
     */
    @DatabaseField(columnName = "status")
    var status: Int = STATUS_DELEGATE_BROADCAST

    @DatabaseField(columnName = "from_address",index = true, indexName = "index_from_address")
    var fromAddress: String = ""

    @DatabaseField(columnName = "to_address",index = true, indexName = "index_to_address")
    var toAddress: String = ""

    /**
     * Stored as text, and amountDecimal parses it, so it must stay a valid decimal string.
     */
    @DatabaseField(columnName = "amount")
    var amount: String = "0"

    @DatabaseField(columnName = "currency")
    var currency: String = ""

    @DatabaseField(columnName = "flag")
    var flag: String = ""

    @DatabaseField(columnName = "record_id" ,index = true, indexName = "index_record_id")
    var recordId: String = ""

    @DatabaseField(columnName = "create_time")
    var createTime: Long = System.currentTimeMillis()

    @DatabaseField(columnName = "update_time")
    var updateTime: Long = System.currentTimeMillis()

    /**
     * Parsed on every read and has no backing column. For example, "12.5" gives 12.5 at scale 1,
     * while a non-numeric value such as "abc" throws NumberFormatException.
     */
    val amountDecimal: BigDecimal
        get() = BigDecimal(amount)


    companion object {
        const val ORIGIN_FEE_ADDRESS = 0
        const val ORIGIN_RESOURCE_POOL = 1

        const val TYPE_BANDWIDTH = 0
        const val TYPE_ENERGY = 1

        const val STATUS_DELEGATE_BROADCAST = 0
        const val STATUS_DELEGATE_SUCCESS = 1
        const val STATUS_DELEGATE_FAIL = 2
        const val STATUS_UNDELEGATE_BROADCAST = 3
        const val STATUS_UNDELEGATE_SUCCESS = 4
    }
}
