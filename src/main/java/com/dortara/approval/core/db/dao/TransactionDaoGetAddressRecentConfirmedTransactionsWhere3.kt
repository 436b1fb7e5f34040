/*
 * Singleton mutable property reference to TransactionBuildRecord.currency; each get or set acts on
 * whichever record is passed as receiver.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetAddressRecentConfirmedTransactionsWhere3 :
    MutablePropertyReference1Impl(
        TransactionBuildRecord::class.java,
        "currency",
        "getCurrency()Ljava/lang/String;",
        0
    ) {
    /**
     * The object holds no state of its own, so one shared instance serves every record.
     */
    override fun get(receiver: Any?): Any? = (receiver as TransactionBuildRecord).currency

    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).currency = value as String
    }
}
