/*
 * Singleton property reference to the Int status of Transaction. It boxes on read and narrows
 * boxed numbers on write.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage status: I.
internal object GetWaitingBuildTransactionsTxesStatus : kotlin.jvm.internal.MutablePropertyReference1Impl(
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
        // A Double 4.8 stores 4, and a Long above Int range keeps only its low 32 bits. Null
        // throws.
        typedReceiver.status = (value as Number).toInt()
    }
}
