/*
 * Exposes Transaction.currency as a mutable property reference object; get and set cast the
 * receiver to Transaction, and set also accepts a null currency.
 */
package com.dortara.approval.core.db.dao

import com.dortara.common.db.Transaction

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ResetTxCurrencyProperty : MutablePropertyReference1Impl(Transaction::class.java, "currency", "getCurrency()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Transaction).currency
    }
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Transaction).currency = value as String?
    }
}
