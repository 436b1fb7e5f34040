/*
 * Singleton mutable property reference to TransactionBuildRecord.extraData; get returns and set
 * replaces that String field on the given receiver.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TransactionDaoGetLatestNonceTransactionQueryBuilder1 : MutablePropertyReference1Impl(
    TransactionBuildRecord::class.java,
    "extraData",
    "getExtraData()Ljava/lang/String;",
    0
){
    override fun get(receiver: Any?): Any? = (receiver as TransactionBuildRecord).extraData

    /**
     * extraData cannot be set to null through this reference, since the cast throws first.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TransactionBuildRecord).extraData = value as String
    }
}
