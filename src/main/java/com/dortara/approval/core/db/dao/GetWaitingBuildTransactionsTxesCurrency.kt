/*
 * Singleton property reference to the String currency of Transaction. get returns it and set
 * overwrites it, each after casting the receiver to Transaction.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage currency: Ljava/lang/String;.
internal object GetWaitingBuildTransactionsTxesCurrency : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.common.db.Transaction::class.java,
    "currency",
    "getCurrency()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // A null receiver or a TransactionBuildRecord fails this cast.
        return typedReceiver.currency
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // Only a non-null String is accepted, so null throws here.
        typedReceiver.currency = value as String
    }
}
