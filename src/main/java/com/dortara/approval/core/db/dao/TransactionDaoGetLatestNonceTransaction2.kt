/*
 * Singleton mutable property reference to TransactionBuildRecord.status, an Int field read and
 * written on the given receiver.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetLatestNonceTransaction2 : MutablePropertyReference1Impl(
    TransactionBuildRecord::class.java,
    "status",
    "getStatus()I",
    0
){
    override fun get(receiver: Any?): Any = (receiver as TransactionBuildRecord).status

    /**
     * Non-Number values fail the cast; a Long 4L stores 4.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).status = (value as Number).toInt()
    }
}
