/*
 * Accepts a server entry only if feeAddressList holds an entry with the same address and a
 * case-insensitively equal currency, so "eth" matches "ETH". An empty list rejects everything.
 */
package com.dortara.common.services

import com.dortara.common.net.SupportCurrency

// 过滤所有当前服务器过来的地址，判断地址是否存在于本地私钥feeAddress中
internal class PrivateFeeAddressFilter(private val service: AddressService) :
    Function1<SupportCurrency, Boolean> {
    override fun invoke(serverAddress: SupportCurrency): Boolean {
        return service.feeAddressList.any {
            it.address == serverAddress.address
                    && it.currency.equals(serverAddress.currency, true)
        }
    }
}
