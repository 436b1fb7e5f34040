/*
 * This is the same currency-only, case-sensitive match as FilterNotFeeAddress2, comparing each
 * address's currency with the captured SupportCurrency.
 */
package com.dortara.common.services

import com.dortara.common.db.Address
import com.dortara.common.net.SupportCurrency

internal class FilterNotFeeAddress3(private val serverAddress: SupportCurrency) :
    Function1<Address, Boolean> {
    override fun invoke(feeAddress: Address): Boolean {
        return feeAddress.currency == serverAddress.currency
    }
}
