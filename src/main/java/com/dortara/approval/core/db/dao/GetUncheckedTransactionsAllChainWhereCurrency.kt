/*
 * Singleton property reference to the currency property of Transaction. get reads the value and
 * set writes it, and each first casts the untyped receiver to Transaction.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage currency: Ljava/lang/String;.
internal object GetUncheckedTransactionsAllChainWhereCurrency : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.common.db.Transaction::class.java,
    "currency",
    "getCurrency()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        // A null receiver, or one of another class, fails this cast and throws.
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        return typedReceiver.currency
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // A null or non-String value throws here, so nothing is assigned.
        typedReceiver.currency = value as String
    }
}
