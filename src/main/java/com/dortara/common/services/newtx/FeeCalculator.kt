/*
 * Default fee rules that subclasses can override: the miner fee is the stored feeDecimal, and the
 * extra fee is zero whatever useCachedResult is.
 */
package com.dortara.common.services.newtx

import com.dortara.common.db.Transaction
import java.math.BigDecimal
import java.math.BigInteger

/**
 * 费用计算
 */
open class FeeCalculator {
    /**
     * 计算矿工费
     */
    open suspend fun calculateFee(transaction: Transaction): BigDecimal {
        return transaction.feeDecimal
    }

    /**
     * 计算额外的手续费。
     */
    open suspend fun getExtraFee(transaction: Transaction, useCachedResult: Boolean = false): BigInteger {
        return BigInteger.ZERO
    }
}
