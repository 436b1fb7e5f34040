/*
 * Exposes Transaction.errorLog as a mutable property reference object; get and set cast the
 * receiver to Transaction, and set also accepts a null log.
 */
package com.dortara.approval.core.db.dao

import com.dortara.common.db.Transaction

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ResetTxErrorLogProperty : MutablePropertyReference1Impl(Transaction::class.java, "errorLog", "getErrorLog()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Transaction).errorLog
    }
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Transaction).errorLog = value as String?
    }
}
