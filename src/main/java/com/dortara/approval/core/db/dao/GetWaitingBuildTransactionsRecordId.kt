/*
 * Singleton property reference to the String recordId of Transaction. It reads and writes through
 * an untyped receiver cast to Transaction.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage recordId: Ljava/lang/String;.
internal object GetWaitingBuildTransactionsRecordId : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.common.db.Transaction::class.java,
    "recordId",
    "getRecordId()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        // A TransactionBuildRecord receiver throws here, despite having a recordId of its own.
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        return typedReceiver.recordId
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // A null or non-String value throws before assignment.
        typedReceiver.recordId = value as String
    }
}
