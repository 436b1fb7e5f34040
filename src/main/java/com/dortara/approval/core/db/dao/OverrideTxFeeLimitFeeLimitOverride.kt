/*
 * Singleton property reference to the nullable Integer feeLimitOverride on TransactionBuildRecord.
 * get may return null, and set may store null.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage feeLimitOverride: Ljava/lang/Integer;.
internal object OverrideTxFeeLimitFeeLimitOverride : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.approval.core.db.TransactionBuildRecord::class.java,
    "feeLimitOverride",
    "getFeeLimitOverride()Ljava/lang/Integer;",
    0
) {
    override fun get(receiver: Any?): Any? {
        val typedReceiver = receiver as com.dortara.approval.core.db.TransactionBuildRecord
        // Null is returned when no override is set.
        return typedReceiver.feeLimitOverride
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.approval.core.db.TransactionBuildRecord
        // Null clears the override. Unlike the Int status setters, there is no Number conversion,
        // so 500L throws where 500 would be stored.
        typedReceiver.feeLimitOverride = value as Int?
    }
}
