/*
 * Singleton property reference to the Boolean accelerate flag of Transaction. get returns it
 * boxed, and set unboxes the value it is given.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage accelerate: Z.
internal object GetWaitingBroadcastTransactionsUnbroadcastRecordsAccelerate : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.common.db.Transaction::class.java,
    "accelerate",
    "getAccelerate()Z",
    0
) {
    override fun get(receiver: Any?): Any? {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        return typedReceiver.accelerate
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // Only a boxed Boolean works. Null, or the string "true", throws and is not parsed.
        typedReceiver.accelerate = value as Boolean
    }
}
