/*
 * Declares a suspending lookup giving an optional string for a transaction; it may throw
 * SQLException.
 */
package com.dortara.common.services.newtx

import com.dortara.common.db.Transaction
import java.sql.SQLException

interface GetExtraDataInterface {
    @Throws(SQLException::class)
    suspend fun getExtraData(transaction: Transaction): String?
}
