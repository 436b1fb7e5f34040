/*
 * Exposes Transaction.status as a mutable property reference; set converts any Number with toInt,
 * so a Long 7 stores 7, while a non-number throws.
 */
package com.dortara.approval.core.db.dao

import com.dortara.common.db.Transaction

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ResetTxStatusProperty2 : MutablePropertyReference1Impl(Transaction::class.java, "status", "getStatus()I", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Transaction).status
    }
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Transaction).status = (value as Number).toInt()
    }
}
