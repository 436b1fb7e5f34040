/*
 * Singleton mutable property reference to TransactionBuildRecord.transactionTime, a Long field
 * read and written on the given receiver.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetAddressRecentConfirmedTransactionsQueryBuilder1 :
    MutablePropertyReference1Impl(
        TransactionBuildRecord::class.java,
        "transactionTime",
        "getTransactionTime()J",
        0
    ) {
    override fun get(receiver: Any?): Any = (receiver as TransactionBuildRecord).transactionTime

    /**
     * Any Number is widened or narrowed by toLong, so an Int 7 becomes 7L.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).transactionTime = (value as Number).toLong()
    }
}
