/*
 * Singleton property reference to the String recordId on TransactionBuildRecord. It reads and
 * writes through a receiver cast to that class.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage recordId: Ljava/lang/String;.
internal object OverrideTxFeeLimitRecordId : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.approval.core.db.TransactionBuildRecord::class.java,
    "recordId",
    "getRecordId()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        val typedReceiver = receiver as com.dortara.approval.core.db.TransactionBuildRecord
        // A Transaction receiver throws on this cast, though it has its own recordId.
        return typedReceiver.recordId
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.approval.core.db.TransactionBuildRecord
        // Only a non-null String is accepted, so null or a numeric id throws.
        typedReceiver.recordId = value as String
    }
}
