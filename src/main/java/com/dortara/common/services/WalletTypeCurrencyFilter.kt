/*
 * Filters server-returned currencies by wallet type. DISPATCHING wallets accept AVAXX, ERC721 and
 * ERC1155, while every other wallet type accepts only AVAXX.
 */
package com.dortara.common.services

import com.dortara.common.AbsWalletApplication
import com.dortara.common.net.SupportCurrency

// 过滤服务器返回的币种
internal class WalletTypeCurrencyFilter(private val service: AddressService) :
    Function1<SupportCurrency, Boolean> {
    override fun invoke(it: SupportCurrency): Boolean {
        // walletType is read on each invocation, so a later change of wallet type affects
        // filtering done afterwards.
        return when (service.walletApplication.walletType) {
            AbsWalletApplication.WalletType.DISPATCHING -> it.currency in setOf("AVAXX", "ERC721", "ERC1155")
            else -> it.currency in setOf("AVAXX")
        }
    }
}
