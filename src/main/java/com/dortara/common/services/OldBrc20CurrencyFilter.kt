/*
 * Accepts server currencies of type BRC20 whose address string appears in the supplied list.
 * List.contains makes each check linear in that list's size.
 */
package com.dortara.common.services

import com.dortara.common.net.SupportCurrency

internal class OldBrc20CurrencyFilter(private val supportCurrencies: List<String>) :
    Function1<SupportCurrency, Boolean> {
    override fun invoke(serverAddress: SupportCurrency) =
        serverAddress.currency == "BRC20"
                && supportCurrencies.contains(serverAddress.address)
}
