/*
 * Predicate that accepts only addresses whose currency is exactly "DOT", compared
 * case-sensitively.
 */
package com.dortara.common.services

import com.dortara.common.db.Address

internal object DotCurrencyFilter : Function1<Address, Boolean> {
    override fun invoke(address: Address) = address.currency == "DOT"

}
