/*
 * Singleton property reference to the Int status of Transaction. get returns the value boxed, and
 * set accepts any boxed number.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage status: I.
internal object GetWaitingBuildTransactionsStatus : kotlin.jvm.internal.MutablePropertyReference1Impl(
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
        // Converting through Number lets a Short 3 or a Long 3L both store 3. A null value throws.
        typedReceiver.status = (value as Number).toInt()
    }
}
