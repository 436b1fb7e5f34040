/*
 * Singleton property reference to the String sourceAddress of Transaction. get returns it and set
 * replaces it, after casting the receiver to Transaction.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage sourceAddress: Ljava/lang/String;.
internal object ResetBuildRecordDataSourceAddress : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.common.db.Transaction::class.java,
    "sourceAddress",
    "getSourceAddress()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // A TransactionBuildRecord or null receiver fails this cast.
        return typedReceiver.sourceAddress
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // A null value throws rather than clearing the address, and so does any non-String.
        typedReceiver.sourceAddress = value as String
    }
}
