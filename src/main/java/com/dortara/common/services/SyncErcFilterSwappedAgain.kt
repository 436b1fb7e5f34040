/*
 * Identical in behaviour to SyncErcFilterSwapped, it accepts only ERC721 or ERC1155 currencies
 * with a case-sensitive comparison.
 */
package com.dortara.common.services

import com.dortara.common.db.Address

internal object SyncErcFilterSwappedAgain : Function1<Address, Boolean> {
    override fun invoke(address: Address) = address.currency in setOf("ERC721", "ERC1155")

}
