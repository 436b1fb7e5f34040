/*
 * Predicate that accepts addresses whose currency is ERC1155 or ERC721, the same test
 * MapCurrenciesFilter uses.
 */
package com.dortara.common.services

import com.dortara.common.db.Address

internal object SyncErcFilter : Function1<Address, Boolean> {
    override fun invoke(address: Address) =
        address.currency in setOf("ERC1155", "ERC721")
}
