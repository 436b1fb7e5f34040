/*
 * Singleton property reference that reads and writes Unspend.hash for callers that work through
 * untyped receivers and values.
 */
package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend
import kotlin.jvm.internal.MutablePropertyReference1Impl

// Mutable property reference to Unspend.hash
internal object UnspentHashProperty :
    MutablePropertyReference1Impl(Unspend::class.java, "hash", "getHash()Ljava/lang/String;", 0) {

    override fun get(receiver: Any?): Any? = (receiver as Unspend).hash

    /**
     * A null or non-String value fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Unspend).hash = value as String
    }

}
