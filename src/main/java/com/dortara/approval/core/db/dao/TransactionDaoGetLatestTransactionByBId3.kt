/*
 * Singleton mutable property reference to the Boolean TransactionBuildRecord.accelerate; get boxes
 * the flag and set stores it.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetLatestTransactionByBId3 : MutablePropertyReference1Impl(
    TransactionBuildRecord::class.java,
    "accelerate",
    "getAccelerate()Z",
    0
){
    override fun get(receiver: Any?): Any = (receiver as TransactionBuildRecord).accelerate

    /**
     * No conversion is done: only a non-null Boolean passes, while an Int 1 or the String true
     * throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).accelerate = value as Boolean
    }
}
