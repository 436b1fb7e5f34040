/*
 * Singleton property reference to the Long createTime of Transaction. get returns it boxed, and
 * set converts any boxed number to Long.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage createTime: J.
internal object GetWaitingBroadcastTransactionsUnbroadcastRecordsCreateTime : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.common.db.Transaction::class.java,
    "createTime",
    "getCreateTime()J",
    0
) {
    override fun get(receiver: Any?): Any? {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        return typedReceiver.createTime
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // An Int 1000 widens to 1000L and a Double 1.5 truncates to 1. A null value throws.
        typedReceiver.createTime = (value as Number).toLong()
    }
}
