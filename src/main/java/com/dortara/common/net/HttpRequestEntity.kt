package com.dortara.common.net

import com.dortara.common.db.Transaction
import java.math.BigDecimal

// ── 账户扩展：获取可用带宽 ─────────────────────────────────────────

/** 取 free 与 v2 可用带宽中的较大值，无值按 0 计 */
fun ResultTrxAddressRes.bandwidthAvailableSum(): BigDecimal {
    val free = freeBandwidthAvailable ?: BigDecimal.ZERO
    val v2   = bandwidthV2Available   ?: BigDecimal.ZERO
    // Returns the larger value, not the total: free 600 and v2 1500 give 1500.
    return free.coerceAtLeast(v2)
}

/** Transaction 实体 type → 交易明细 txType，未知类型返回 0 */
fun Transaction.mapTypeFromTransaction(): Int = when (type) {
    // Types 22–26 map to 7–11, each reduced by 15.
    22 -> 7
    23 -> 8
    24 -> 9
    25 -> 10
    26 -> 11
    else -> 0
}
