/*
 * Exposes TransactionBuildRecord.accelerate as a mutable property reference for reads and writes
 * through the reference.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UpdateTxAccelerateProperty : MutablePropertyReference1Impl(TransactionBuildRecord::class.java, "accelerate", "getAccelerate()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TransactionBuildRecord).accelerate
    }
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).accelerate = value as Boolean
    }
}
