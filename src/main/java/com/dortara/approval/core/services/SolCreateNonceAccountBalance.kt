/*
 * Fetches the SOL balance of a stored local address, keyed by the application's device id. A null
 * device id throws.
 */
package com.dortara.approval.core.services

import com.dortara.common.db.Address
import com.dortara.common.utils.CurrencyUtils

suspend fun solCreateNonceAccountBalance(localAddress: Address, service: RecordService): String? {
    return CurrencyUtils.getBalance("SOL", "SOL", localAddress.address, service.walletApplication.deviceId!!)
}
