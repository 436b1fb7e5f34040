/*
 * Singleton mutable property reference to TransactionBuildRecord.status; get returns the Int boxed
 * and set converts any Number.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetTimeoutTransactions2 : MutablePropertyReference1Impl(
    TransactionBuildRecord::class.java,
    "status",
    "getStatus()I",
    0
){
    override fun get(receiver: Any?): Any = (receiver as TransactionBuildRecord).status

    /**
     * A Long above Int.MAX_VALUE wraps under toInt rather than throwing.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).status = (value as Number).toInt()
    }
}
