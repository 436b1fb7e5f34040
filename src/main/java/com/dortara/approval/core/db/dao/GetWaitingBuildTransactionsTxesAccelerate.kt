/*
 * Singleton property reference to the Boolean accelerate flag of Transaction. Each accessor casts
 * the receiver to Transaction before use.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage accelerate: Z.
internal object GetWaitingBuildTransactionsTxesAccelerate : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.common.db.Transaction::class.java,
    "accelerate",
    "getAccelerate()Z",
    0
) {
    override fun get(receiver: Any?): Any? {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // The primitive flag is returned boxed.
        return typedReceiver.accelerate
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // Unboxing rejects null and non-Boolean values with an exception and does not convert
        // them.
        typedReceiver.accelerate = value as Boolean
    }
}
