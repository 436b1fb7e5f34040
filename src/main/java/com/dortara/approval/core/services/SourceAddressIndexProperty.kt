/*
 * Mutable reference to Address.addressIndex, a Long, readable and writable.
 */
package com.dortara.approval.core.services

import com.dortara.common.db.Address
import kotlin.reflect.KMutableProperty1

val sourceAddressIndexProperty: KMutableProperty1<Address, Long> = Address::addressIndex
