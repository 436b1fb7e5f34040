/*
 * Predicate that accepts local addresses whose currency equals the given SupportCurrency's
 * currency. The address strings themselves are never compared.
 */
package com.dortara.common.services

import com.dortara.common.db.Address
import com.dortara.common.net.SupportCurrency

internal class FilterNotFeeAddress2(private val serverAddress: SupportCurrency) :
    Function1<Address, Boolean> {
    override fun invoke(address: Address): Boolean {
        return address.currency == serverAddress.currency
    }
}
