/*
 * Hand-built mutable property reference for the Int field Address.type.
 */
package com.dortara.common.db

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AddressTypeRef : MutablePropertyReference1Impl(
    Address::class.java,
    "type",
    "getType()I",
    0
) {
    override fun get(receiver: Any?): Any {
        return (receiver as Address).type
    }

    /**
     * Any Number is narrowed with toInt, so a Long outside Int range wraps instead of failing.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Address).type = (value as Number).toInt()
    }
}
