/*
 * Singleton property reference to the Int status of Transaction. get returns the boxed Int and set
 * stores any boxed number after narrowing it.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage status: I.
internal object GetWaitingBroadcastTransactionsStatus : kotlin.jvm.internal.MutablePropertyReference1Impl(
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
        // Doubles are truncated toward zero, so 2.9 stores 2. A null value throws.
        typedReceiver.status = (value as Number).toInt()
    }
}
