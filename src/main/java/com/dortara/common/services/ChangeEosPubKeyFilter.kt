/*
 * Predicate that accepts only addresses whose currency is exactly "EOS", compared
 * case-sensitively.
 */
package com.dortara.common.services

import com.dortara.common.db.Address

internal object ChangeEosPubKeyFilter : Function1<Address, Boolean> {
    override fun invoke(address: Address) = address.currency == "EOS"

}
