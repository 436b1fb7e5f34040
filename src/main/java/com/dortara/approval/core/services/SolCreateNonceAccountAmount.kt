/*
 * Fetches the SOL balance of a nonce account that is about to be created.
 */
package com.dortara.approval.core.services

import com.dortara.common.net.websocket.SolCreateNonceAccountParams
import com.dortara.common.utils.CurrencyUtils

// 查询目标 nonce 账户的 SOL 余额
suspend fun solCreateNonceAccountAmount(params: SolCreateNonceAccountParams, service: RecordService): String? {
    // A null target nonce account or device id throws rather than returning null.
    return CurrencyUtils.getBalance("SOL", "SOL", params.targetNonceAccount!!, service.walletApplication.deviceId!!)
}
