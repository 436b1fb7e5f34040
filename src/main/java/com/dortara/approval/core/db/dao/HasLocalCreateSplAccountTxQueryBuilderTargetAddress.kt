/*
 * Singleton property reference to the String targetAddress of Transaction. Reads and writes both
 * go through a receiver cast to Transaction.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage targetAddress: Ljava/lang/String;.
internal object HasLocalCreateSplAccountTxQueryBuilderTargetAddress : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.common.db.Transaction::class.java,
    "targetAddress",
    "getTargetAddress()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // Returns the stored address string as Any. A null receiver or a receiver of the wrong
        // class throws here.
        return typedReceiver.targetAddress
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // The address must be a non-null String. Null or any other type throws before assignment.
        typedReceiver.targetAddress = value as String
    }
}
