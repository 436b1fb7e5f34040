/*
 * Selects BRC20 addresses whose createTime is at or before a fixed millisecond timestamp, with the
 * bound included.
 */
package com.dortara.common.services

import com.dortara.common.db.Address

internal object OldBrc20AddressFilter : Function1<Address, Boolean> {
    override fun invoke(address: Address) =
        address.currency == "BRC20" && address.createTime <= 1734251162000
}
