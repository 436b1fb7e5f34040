/*
 * Singleton mutable property reference to TransactionBuildRecord.currency; get returns and set
 * replaces that field on the receiver passed in.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoDeleteAllRecordsByCurrency1 : MutablePropertyReference1Impl(
    TransactionBuildRecord::class.java,
    "currency",
    "getCurrency()Ljava/lang/String;",
    0
){
    override fun get(receiver: Any?): Any? = (receiver as TransactionBuildRecord).currency

    /**
     * Throws on a null or non-String value, so currency is never set to null through this
     * reference.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).currency = value as String
    }
}
