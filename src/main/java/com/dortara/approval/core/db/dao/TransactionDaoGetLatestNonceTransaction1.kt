/*
 * Singleton mutable property reference to TransactionBuildRecord.sourceAddress, delegating each
 * read or write to the receiver's field.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetLatestNonceTransaction1 : MutablePropertyReference1Impl(
    TransactionBuildRecord::class.java,
    "sourceAddress",
    "getSourceAddress()Ljava/lang/String;",
    0
){
    override fun get(receiver: Any?): Any? = (receiver as TransactionBuildRecord).sourceAddress

    /**
     * A null value throws at the cast, so sourceAddress cannot be cleared through this reference.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).sourceAddress = value as String
    }
}
