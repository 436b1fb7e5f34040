/*
 * Singleton mutable property reference to TransactionBuildRecord.businessId, reading and writing
 * that field on the receiver passed in.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetLatestTransactionByBId2 : MutablePropertyReference1Impl(
    TransactionBuildRecord::class.java,
    "businessId",
    "getBusinessId()Ljava/lang/String;",
    0
){
    override fun get(receiver: Any?): Any? = (receiver as TransactionBuildRecord).businessId

    /**
     * Throws on a null or non-String value, leaving businessId untouched.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).businessId = value as String
    }
}
