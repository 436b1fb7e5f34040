/*
 * Singleton mutable property reference to TransactionBuildRecord.sourceAddress; get returns and
 * set replaces that String field on the given receiver.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetAddressRecentConfirmedTransactionsWhere1 :
    MutablePropertyReference1Impl(
        TransactionBuildRecord::class.java,
        "sourceAddress",
        "getSourceAddress()Ljava/lang/String;",
        0
    ) {
    override fun get(receiver: Any?): Any? = (receiver as TransactionBuildRecord).sourceAddress

    /**
     * A null or non-String value fails the cast, so nothing is written.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).sourceAddress = value as String
    }
}
