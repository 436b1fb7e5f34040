/*
 * Accepts addresses found in the given list, and the match depends entirely on how Address.equals
 * defines equality.
 */
package com.dortara.common.services

import com.dortara.common.db.Address

internal class ServerAddressFilter(private val serverAddresses: List<Address>) :
    Function1<Address, Boolean> {
    override fun invoke(privateAddress: Address) =
        serverAddresses.contains(privateAddress)
}
