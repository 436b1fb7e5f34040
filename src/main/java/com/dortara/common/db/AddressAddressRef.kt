/*
 * Hand-built mutable property reference for Address.address; get and set cast the receiver to
 * Address, so any other receiver throws.
 */
package com.dortara.common.db

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AddressAddressRef : MutablePropertyReference1Impl(
    Address::class.java,
    "address",
    "getAddress()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Address).address
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as Address).address = value as String
    }
}
