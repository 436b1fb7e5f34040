/*
 * Accepts local addresses that also appear in the server result's data, matching address and
 * currency exactly. Unlike PrivateFeeAddressFilter, the currency check here is case-sensitive.
 */
package com.dortara.common.services

import com.dortara.common.db.Address
import com.dortara.common.net.BaseResult
import com.dortara.common.net.SupportCurrency

// 过滤所有本地私钥地址，判断是否存在于服务器
internal class PrivateLocalAddressFilter(private val serverWalletAddressesResult: BaseResult<List<SupportCurrency>>) :
    Function1<Address, Boolean> {
    override fun invoke(localAddress: Address): Boolean {
        // Data is scanned linearly on every call, so filtering n local addresses against m server
        // entries costs up to n×m comparisons. An empty list rejects all of them.
        val serverAddresses = serverWalletAddressesResult.data
        return serverAddresses.any {
            it.address == localAddress.address
                    && it.currency == localAddress.currency
        }
    }

}
