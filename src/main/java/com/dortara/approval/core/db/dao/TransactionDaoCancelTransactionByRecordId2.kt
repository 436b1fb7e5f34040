/*
 * Singleton mutable property reference to TransactionBuildRecord.status, reading and writing that
 * Int field on the given receiver.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoCancelTransactionByRecordId2 : MutablePropertyReference1Impl(
    TransactionBuildRecord::class.java,
    "status",
    "getStatus()I",
    0
){
    override fun get(receiver: Any?): Any = (receiver as TransactionBuildRecord).status

    /**
     * Any Number is accepted and narrowed by toInt, so a Double 3.9 is stored as 3.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).status = (value as Number).toInt()
    }
}
