/*
 * Singleton property reference that reads and writes Unspend.outputNo, taking an untyped receiver
 * and value.
 */
package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend
import kotlin.jvm.internal.MutablePropertyReference1Impl

// Mutable property reference to Unspend.outputNo
internal object UnspentOutputNoProperty :
    MutablePropertyReference1Impl(Unspend::class.java, "outputNo", "getOutputNo()I", 0) {

    override fun get(receiver: Any?): Any? = (receiver as Unspend).outputNo

    /**
     * Any Number is accepted and narrowed with toInt, so 2.9 is stored as 2.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Unspend).outputNo = (value as Number).toInt()
    }

}
