/*
 * Singleton property reference that reads and writes Unspend.address for code handling properties
 * generically, without a typed receiver.
 */
package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend
import kotlin.jvm.internal.MutablePropertyReference1Impl

// Mutable property reference to Unspend.address
internal object UnspentAddressProperty :
    MutablePropertyReference1Impl(Unspend::class.java, "address", "getAddress()Ljava/lang/String;", 0) {

    override fun get(receiver: Any?): Any? = (receiver as Unspend).address

    /**
     * A null or non-String value fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Unspend).address = value as String
    }

}
