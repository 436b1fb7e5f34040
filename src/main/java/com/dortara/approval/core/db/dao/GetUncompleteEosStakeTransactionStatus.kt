/*
 * Singleton property reference to the Int status of Transaction. get returns the value boxed as
 * Any, and set accepts any boxed number.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage status: I.
internal object GetUncompleteEosStakeTransactionStatus : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.common.db.Transaction::class.java,
    "status",
    "getStatus()I",
    0
) {
    override fun get(receiver: Any?): Any? {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        return typedReceiver.status
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // Casting to Number and not Int lets 7L store 7. A Long keeps only its low 32 bits, so
        // 4294967297L stores 1.
        typedReceiver.status = (value as Number).toInt()
    }
}
