/*
 * Singleton mutable property reference to TransactionBuildRecord.createTime, a Long field read and
 * written on the receiver passed in.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetLatestAllTransactionByBId1 : MutablePropertyReference1Impl(
    TransactionBuildRecord::class.java,
    "createTime",
    "getCreateTime()J",
    0
){
    override fun get(receiver: Any?): Any = (receiver as TransactionBuildRecord).createTime

    /**
     * Any Number type is accepted; toLong turns an Int 10 into 10L.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).createTime = (value as Number).toLong()
    }
}
