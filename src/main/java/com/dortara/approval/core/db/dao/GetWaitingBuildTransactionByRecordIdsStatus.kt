/*
 * Singleton property reference to the Int status on TransactionBuildRecord. get boxes it and set
 * narrows any boxed number to Int.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage status: I.
internal object GetWaitingBuildTransactionByRecordIdsStatus : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.approval.core.db.TransactionBuildRecord::class.java,
    "status",
    "getStatus()I",
    0
) {
    override fun get(receiver: Any?): Any? {
        // A receiver that is not a TransactionBuildRecord throws here.
        val typedReceiver = receiver as com.dortara.approval.core.db.TransactionBuildRecord
        return typedReceiver.status
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.approval.core.db.TransactionBuildRecord
        // Narrowing keeps the low 32 bits, so 4294967298L stores 2. Null throws.
        typedReceiver.status = (value as Number).toInt()
    }
}
