/*
 * Singleton property reference to the Int status on TransactionBuildRecord. get returns it boxed,
 * and set narrows any boxed number.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage status: I.
internal object OverrideTxFeeLimitStatus : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.approval.core.db.TransactionBuildRecord::class.java,
    "status",
    "getStatus()I",
    0
) {
    override fun get(receiver: Any?): Any? {
        val typedReceiver = receiver as com.dortara.approval.core.db.TransactionBuildRecord
        // A receiver of the wrong class, or null, throws here.
        return typedReceiver.status
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.approval.core.db.TransactionBuildRecord
        // toInt truncates, so 6.5 stores 6 and a Long keeps only its low 32 bits. Null throws.
        typedReceiver.status = (value as Number).toInt()
    }
}
