/*
 * Singleton property reference to the String recordId on TransactionBuildRecord. get returns the
 * identifier and set replaces it, after casting the receiver to that class.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage recordId: Ljava/lang/String;.
internal object GetWaitingBuildTransactionByRecordIdsRecordId : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.approval.core.db.TransactionBuildRecord::class.java,
    "recordId",
    "getRecordId()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        // A null receiver, or one of another class such as Transaction, throws on this cast.
        val typedReceiver = receiver as com.dortara.approval.core.db.TransactionBuildRecord
        return typedReceiver.recordId
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.approval.core.db.TransactionBuildRecord
        // The property takes only a non-null String, so a null or a numeric id throws.
        typedReceiver.recordId = value as String
    }
}
