/*
 * Gson model of EVM fee data received as decimal strings, with each value exposed as a BigInteger
 * scaled by 10^18 and the instance stamped with serverTime().
 */
package com.dortara.common.net

import com.dortara.common.serverTime
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.BigInteger

data class ResultEvmBaseFee(
    /**
     * base fee
     */
    @SerializedName("baseFeePerGas")
    val baseFeePerGas: String = "",
    /**
     * 优先费
     */
    @SerializedName("priorityFeePerGas")
    val priorityFeePerGas: String = "",
) {
    /**
     * Evaluated once per instance, unlike the getters below.
     */
    val time = serverTime()

    /**
     * Recomputed on each access, and fractional digits past 18 are truncated; for example,
     * "0.000000002" becomes 2000000000.
     */
    val baseFeePerGasInt: BigInteger get() {
        return BigDecimal(baseFeePerGas).multiply(BigDecimal.TEN.pow(18))
            .toBigInteger()
    }

    /**
     * Uses the same scaling and truncation as baseFeePerGasInt.
     */
    val priorityFeePerGasInt: BigInteger get() {
        return BigDecimal(priorityFeePerGas).multiply(BigDecimal.TEN.pow(18))
            .toBigInteger()
    }
}
