/*
 * Singleton mutable property reference to TransactionBuildRecord.broadcastTime, a Long field read
 * and written on the given receiver.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetTimeoutTransactions1 : MutablePropertyReference1Impl(
    TransactionBuildRecord::class.java,
    "broadcastTime",
    "getBroadcastTime()J",
    0
){
    override fun get(receiver: Any?): Any = (receiver as TransactionBuildRecord).broadcastTime

    /**
     * Any Number is converted with toLong, so an Int 60 stores 60L.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).broadcastTime = (value as Number).toLong()
    }
}
