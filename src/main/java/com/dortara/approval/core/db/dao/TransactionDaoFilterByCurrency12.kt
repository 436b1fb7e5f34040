/*
 * Singleton mutable property reference to Transaction.currency; get and set delegate to that field
 * on the receiver passed in.
 */
package com.dortara.approval.core.db.dao

import com.dortara.common.db.Transaction
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoFilterByCurrency12 : MutablePropertyReference1Impl(
    Transaction::class.java,
    "currency",
    "getCurrency()Ljava/lang/String;",
    0
){
    /**
     * The receiver must be a Transaction, or the cast throws.
     */
    override fun get(receiver: Any?): Any? = (receiver as Transaction).currency

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Transaction).currency = value as String
    }
}
