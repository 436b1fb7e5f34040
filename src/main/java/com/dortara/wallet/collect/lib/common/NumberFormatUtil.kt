package com.dortara.wallet.collect.lib.common

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Amounts as the screens show them.
 */
object NumberFormatUtil {
    /**
     * Every digit of the amount, with thousands separators and no trailing zeros: 1234567.8900
     * gives "1,234,567.89", 0.000012 gives "0.000012".
     */
    fun formatDecimal(value: BigDecimal): String {
        val format = DecimalFormat("#,##0.#")
        format.maximumFractionDigits = maxOf(value.stripTrailingZeros().scale(), 0)
        format.roundingMode = RoundingMode.DOWN
        return format.format(value)
    }
}
