/*
 * Singleton mutable property reference to TransactionBuildRecord.broadcastTime, with the same name
 * and signature as TransactionDaoGetTimeoutTransactions1.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetTimeoutTransactions3 : MutablePropertyReference1Impl(
    TransactionBuildRecord::class.java,
    "broadcastTime",
    "getBroadcastTime()J",
    0
){
    override fun get(receiver: Any?): Any = (receiver as TransactionBuildRecord).broadcastTime

    /**
     * A non-Number value fails the cast; a Double 2.5 stores 2.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).broadcastTime = (value as Number).toLong()
    }
}
