/*
 * A module-internal suspending wrapper that returns TrxBalanceChecker's balance for an address
 * through the given wallet application.
 */
package com.dortara.common.services.transaction

import com.dortara.common.AbsWalletApplication
import java.math.BigDecimal

internal suspend fun checkTrxBalance(
    address: String,
    walletApplication: AbsWalletApplication,
): BigDecimal {
    return TrxBalanceChecker.getBalance(address, walletApplication) // 获取当前trx数量
}
