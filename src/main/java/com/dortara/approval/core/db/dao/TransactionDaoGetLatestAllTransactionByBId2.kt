/*
 * Singleton mutable property reference to TransactionBuildRecord.businessId; get returns and set
 * replaces that String field on the receiver.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetLatestAllTransactionByBId2 : MutablePropertyReference1Impl(
    TransactionBuildRecord::class.java,
    "businessId",
    "getBusinessId()Ljava/lang/String;",
    0
){
    override fun get(receiver: Any?): Any? = (receiver as TransactionBuildRecord).businessId

    /**
     * The receiver must be a TransactionBuildRecord and the value a non-null String, or the cast
     * throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).businessId = value as String
    }
}
