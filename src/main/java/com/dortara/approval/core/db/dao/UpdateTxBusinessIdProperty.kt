/*
 * Exposes TransactionBuildRecord.businessId as a mutable property reference; get returns the
 * current id, and set writes a String after casting the receiver, which must be a
 * TransactionBuildRecord or the cast throws.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UpdateTxBusinessIdProperty : MutablePropertyReference1Impl(TransactionBuildRecord::class.java, "businessId", "getBusinessId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TransactionBuildRecord).businessId
    }
    /**
     * A null value throws on the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).businessId = value as String
    }
}
