/*
 * Hand-built mutable property reference for the Int field Address.status.
 */
package com.dortara.common.db

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AddressStatusRef : MutablePropertyReference1Impl(
    Address::class.java,
    "status",
    "getStatus()I",
    0
) {
    override fun get(receiver: Any?): Any {
        return (receiver as Address).status
    }

    /**
     * Accepts any Number and narrows it with toInt, so 2.9 is stored as 2.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Address).status = (value as Number).toInt()
    }
}
