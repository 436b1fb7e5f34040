/*
 * Singleton mutable property reference to TransactionBuildRecord.hash; get returns and set
 * replaces that String field on the receiver.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetTransactionByHash1 : MutablePropertyReference1Impl(
    TransactionBuildRecord::class.java,
    "hash",
    "getHash()Ljava/lang/String;",
    0
){
    override fun get(receiver: Any?): Any? = (receiver as TransactionBuildRecord).hash

    /**
     * A null or non-String value throws at the cast, so hash stays unchanged.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).hash = value as String
    }
}
