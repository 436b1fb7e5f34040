/*
 * Singleton mutable property reference to TransactionBuildRecord.status; get boxes the Int and set
 * stores a converted Number.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetAddressRecentConfirmedTransactionsWhere2 :
    MutablePropertyReference1Impl(
        TransactionBuildRecord::class.java,
        "status",
        "getStatus()I",
        0
    ) {
    override fun get(receiver: Any?): Any = (receiver as TransactionBuildRecord).status

    /**
     * toInt truncates, so a Long 2L stores 2 and a Double 1.5 stores 1.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).status = (value as Number).toInt()
    }
}
