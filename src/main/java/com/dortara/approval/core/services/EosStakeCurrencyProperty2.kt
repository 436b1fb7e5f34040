/*
 * A second mutable reference to the same Address.currency property.
 */
package com.dortara.approval.core.services

import com.dortara.common.db.Address
import kotlin.reflect.KMutableProperty1

val eosStakeCurrencyProperty2: KMutableProperty1<Address, String> = Address::currency
