/*
 * Singleton property reference to currency on TransactionBuildRecord, not Transaction. Receivers
 * must be build records, and each accessor casts before touching the property.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage currency: Ljava/lang/String;.
internal object GetWaitingBroadcastTransactionsCurrency : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.approval.core.db.TransactionBuildRecord::class.java,
    "currency",
    "getCurrency()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        // Passing a Transaction here throws on the cast, even though it has a currency property
        // too.
        val typedReceiver = receiver as com.dortara.approval.core.db.TransactionBuildRecord
        return typedReceiver.currency
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.approval.core.db.TransactionBuildRecord
        // A null or non-String value throws before assignment.
        typedReceiver.currency = value as String
    }
}
