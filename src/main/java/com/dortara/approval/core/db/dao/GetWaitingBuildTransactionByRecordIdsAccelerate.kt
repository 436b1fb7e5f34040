/*
 * Singleton property reference to the Boolean accelerate flag on TransactionBuildRecord. Both
 * accessors cast the receiver to that class, so Transaction receivers are rejected.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage accelerate: Z.
internal object GetWaitingBuildTransactionByRecordIdsAccelerate : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.approval.core.db.TransactionBuildRecord::class.java,
    "accelerate",
    "getAccelerate()Z",
    0
) {
    override fun get(receiver: Any?): Any? {
        // The primitive flag comes back boxed as a Boolean.
        val typedReceiver = receiver as com.dortara.approval.core.db.TransactionBuildRecord
        return typedReceiver.accelerate
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.approval.core.db.TransactionBuildRecord
        // A null value, or any type that is not Boolean, throws on the unboxing cast.
        typedReceiver.accelerate = value as Boolean
    }
}
