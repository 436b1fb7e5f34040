/*
 * Exposes Transaction.status as a mutable property reference; set narrows any Number through
 * toInt, so a Long value 4 is stored as 4.
 */
package com.dortara.approval.core.db.dao

import com.dortara.common.db.Transaction

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UpdateTxStatusProperty : MutablePropertyReference1Impl(Transaction::class.java, "status", "getStatus()I", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Transaction).status
    }
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Transaction).status = (value as Number).toInt()
    }
}
