/*
 * Mutable reference to Address.currency, readable and writable on any Address.
 */
package com.dortara.approval.core.services

import com.dortara.common.db.Address
import kotlin.reflect.KMutableProperty1

val eosStakeCurrencyProperty: KMutableProperty1<Address, String> = Address::currency
