/*
 * Singleton property reference that reads and writes Unspend.status through untyped receiver and
 * value.
 */
package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend
import kotlin.jvm.internal.MutablePropertyReference1Impl

// Mutable property reference to Unspend.status
internal object UnspentStatusProperty :
    MutablePropertyReference1Impl(Unspend::class.java, "status", "getStatus()I", 0) {

    override fun get(receiver: Any?): Any? = (receiver as Unspend).status

    /**
     * Any Number is narrowed with toInt, so a Long 5 becomes 5 and 1.7 becomes 1.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Unspend).status = (value as Number).toInt()
    }

}
