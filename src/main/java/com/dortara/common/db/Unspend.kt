/*
 * Maps an unspent output to table t_unspend, identified by transaction hash plus output number.
 * Equality, hashing and valueDecimal are derived from columns, while inscriptionData has no column
 * and stays in memory.
 */
package com.dortara.common.db

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.math.BigDecimal

@DatabaseTable(tableName = "t_unspend")
open class Unspend{
    companion object{
        /**
         * Codes for the status column; the field defaults to 0, which equals DISABLE.
         */
        const val DISABLE = 0
        const val ENABLE = 1

    }

    @DatabaseField(columnName = "id", generatedId = true, index = true, indexName = "index_t_record_id")
    var id = 0

    /** unspend  **/
    @DatabaseField(columnName = "hash")
    var hash: String? = null

    @DatabaseField(columnName = "output_number")
    var outputNo = 0

    @DatabaseField(columnName = "status")
    var status = 0

    @DatabaseField(columnName = "value")
    var value = 0.0

    @DatabaseField(columnName = "valueStr")
    var valueStr: String? = "0"

    @DatabaseField(columnName = "address")
    var address : String = ""

    var inscriptionData = ""

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (this.javaClass !== other?.javaClass) {
            false
        } else {
            val unspend = other as Unspend
            // String?.equals is null-safe, so two outputs with null hashes and the same outputNo
            // are equal.
            hash.equals(unspend.hash) && outputNo == unspend.outputNo
        }
    }

    override fun hashCode(): Int {
        return 31 * (hash?.hashCode() ?: 0) + outputNo
    }

    /**
     * Prefers valueStr unless it is null, empty or "0"; otherwise uses BigDecimal.valueOf(value),
     * so 0.5 becomes 0.5.
     */
    val valueDecimal: BigDecimal get() {
        return if (!valueStr.isNullOrEmpty() && valueStr != "0") {
            BigDecimal(valueStr!!)
        } else {
            BigDecimal.valueOf(value)
        }
    }
}
