/*
 * Singleton property reference to the Long createTime on TransactionBuildRecord. It reads and
 * writes through a receiver cast to that class.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage createTime: J.
internal object GetWaitingBuildTransactionByRecordIdsCreateTime : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.approval.core.db.TransactionBuildRecord::class.java,
    "createTime",
    "getCreateTime()J",
    0
) {
    override fun get(receiver: Any?): Any? {
        // The primitive Long is returned boxed. A receiver of the wrong class throws here.
        val typedReceiver = receiver as com.dortara.approval.core.db.TransactionBuildRecord
        return typedReceiver.createTime
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.approval.core.db.TransactionBuildRecord
        // Any number is converted with toLong, so an Int 60000 stores 60000L and 2.7 stores 2.
        typedReceiver.createTime = (value as Number).toLong()
    }
}
