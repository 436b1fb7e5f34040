/*
 * Singleton mutable property reference to TransactionBuildRecord.currency; get and set act on the
 * field of the receiver passed in.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetLatestNonceTransaction3 : MutablePropertyReference1Impl(
    TransactionBuildRecord::class.java,
    "currency",
    "getCurrency()Ljava/lang/String;",
    0
){
    override fun get(receiver: Any?): Any? = (receiver as TransactionBuildRecord).currency

    /**
     * Only a non-null String passes the cast; anything else throws before the write.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).currency = value as String
    }
}
