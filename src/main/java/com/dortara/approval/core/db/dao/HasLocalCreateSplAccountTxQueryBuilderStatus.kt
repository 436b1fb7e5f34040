/*
 * Singleton property reference to the Int status of Transaction. get returns it boxed, and set
 * accepts any Number subtype.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage status: I.
internal object HasLocalCreateSplAccountTxQueryBuilderStatus : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.common.db.Transaction::class.java,
    "status",
    "getStatus()I",
    0
) {
    override fun get(receiver: Any?): Any? {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // The cast throws for a null receiver or a receiver of another class.
        return typedReceiver.status
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // Conversion truncates: 1.9 stores 1, and 4294967296L stores 0. Null throws.
        typedReceiver.status = (value as Number).toInt()
    }
}
