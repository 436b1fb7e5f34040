/*
 * Singleton mutable property reference to TransactionBuildRecord.createTime; get boxes the Long
 * and set stores any Number via toLong.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetLatestTransactionByBId1 : MutablePropertyReference1Impl(
    TransactionBuildRecord::class.java,
    "createTime",
    "getCreateTime()J",
    0
){
    override fun get(receiver: Any?): Any = (receiver as TransactionBuildRecord).createTime

    /**
     * toLong truncates, so a Double 5.9 would be stored as 5.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).createTime = (value as Number).toLong()
    }
}
