/*
 * Singleton mutable property reference to TransactionBuildRecord.status, mirroring
 * TransactionDaoGetTimeoutTransactions2 as a distinct object.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetTimeoutTransactions4 : MutablePropertyReference1Impl(
    TransactionBuildRecord::class.java,
    "status",
    "getStatus()I",
    0
){
    override fun get(receiver: Any?): Any = (receiver as TransactionBuildRecord).status

    /**
     * Any Number works; a Short 3 is stored as the Int 3.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).status = (value as Number).toInt()
    }
}
