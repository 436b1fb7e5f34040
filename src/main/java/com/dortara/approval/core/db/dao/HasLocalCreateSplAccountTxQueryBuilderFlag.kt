/*
 * Singleton property reference to the String flag property of Transaction. get returns the current
 * value and set replaces it on a receiver cast to Transaction.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage flag: Ljava/lang/String;.
internal object HasLocalCreateSplAccountTxQueryBuilderFlag : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.common.db.Transaction::class.java,
    "flag",
    "getFlag()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // A receiver of another class throws on the cast.
        return typedReceiver.flag
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // A null or non-String value throws, so the flag is never cleared through here.
        typedReceiver.flag = value as String
    }
}
