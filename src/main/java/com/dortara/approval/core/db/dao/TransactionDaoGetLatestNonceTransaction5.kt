/*
 * Singleton mutable property reference to TransactionBuildRecord.recordId, with the same name,
 * signature and flags as TransactionDaoGetLatestNonceTransaction4 but as a distinct object.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetLatestNonceTransaction5 : MutablePropertyReference1Impl(
    TransactionBuildRecord::class.java,
    "recordId",
    "getRecordId()Ljava/lang/String;",
    0
){
    override fun get(receiver: Any?): Any? = (receiver as TransactionBuildRecord).recordId

    /**
     * A null or non-String value fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).recordId = value as String
    }
}
