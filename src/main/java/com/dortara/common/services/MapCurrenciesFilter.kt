/*
 * Predicate that accepts addresses whose currency is ERC1155 or ERC721, building the two-element
 * set on every call.
 */
package com.dortara.common.services

import com.dortara.common.db.Address

// 只需要筛选出需要映射币
internal object MapCurrenciesFilter : Function1<Address, Boolean> {
    override fun invoke(address: Address) =
        address.currency in setOf("ERC1155", "ERC721")
}
