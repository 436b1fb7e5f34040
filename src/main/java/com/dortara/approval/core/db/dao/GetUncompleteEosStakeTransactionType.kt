/*
 * Singleton property reference to the nullable Integer type property of Transaction. It reads and
 * writes through a receiver cast to Transaction.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage type: Ljava/lang/Integer;.
internal object GetUncompleteEosStakeTransactionType : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.common.db.Transaction::class.java,
    "type",
    "getType()Ljava/lang/Integer;",
    0
) {
    override fun get(receiver: Any?): Any? {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        return typedReceiver.type
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // Null is stored as is. A Long such as 5L is not converted and throws on the cast.
        typedReceiver.type = value as Int?
    }
}
