/*
 * Singleton mutable property reference to recordId on Transaction rather than
 * TransactionBuildRecord, reading and writing it on the given receiver.
 */
package com.dortara.approval.core.db.dao

import com.dortara.common.db.Transaction
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoFilterByCurrency11 : MutablePropertyReference1Impl(
    Transaction::class.java,
    "recordId",
    "getRecordId()Ljava/lang/String;",
    0
){
    override fun get(receiver: Any?): Any? = (receiver as Transaction).recordId

    /**
     * Only a non-null String value passes the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Transaction).recordId = value as String
    }
}
