/*
 * Singleton property reference to the Long createTime of Transaction. get returns it boxed, and
 * set converts the number it is given.
 */
package com.dortara.approval.core.db.dao

// Kotlin storage createTime: J.
internal object GetWaitingBuildTransactionsTxesCreateTime : kotlin.jvm.internal.MutablePropertyReference1Impl(
    com.dortara.common.db.Transaction::class.java,
    "createTime",
    "getCreateTime()J",
    0
) {
    override fun get(receiver: Any?): Any? {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // A receiver of another class throws on the cast.
        return typedReceiver.createTime
    }

    override fun set(receiver: Any?, value: Any?) {
        val typedReceiver = receiver as com.dortara.common.db.Transaction
        // toLong widens Ints and truncates fractions, so 9.99 stores 9. A null value throws.
        typedReceiver.createTime = (value as Number).toLong()
    }
}
