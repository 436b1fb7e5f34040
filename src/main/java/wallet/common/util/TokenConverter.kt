package wallet.common.util

import java.math.BigDecimal
import java.math.BigInteger

/**
 * Converts between a token amount and its smallest unit, 10^decimals of which make one token.
 */
object TokenConverter {
    /**
     * Digits below the smallest unit are dropped.
     */
    fun tokenBigDecimalToBigInteger(value: BigDecimal, decimals: Int?): BigInteger =
        value.movePointRight(decimals ?: 0).toBigInteger()

    fun tokenBigIntegerToBigDecimal(value: BigInteger, decimals: Int): BigDecimal =
        BigDecimal(value).movePointLeft(decimals)
}
