/*
 * Computes the fee for LUNC transactions by supplying its own calculator to the Atom transaction
 * builder. The calculator adds a gas-based network fee to a tax taken as a percentage of the
 * transfer amount. The tax rate is fetched over RPC and cached per currency for three hours.
 */
package com.dortara.common.services.newtx.cosmos

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.services.newtx.FeeCalculator
import com.dortara.common.utils.CurrencyUtils
import com.github.benmanes.caffeine.cache.Cache
import com.github.benmanes.caffeine.cache.Caffeine
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.TimeUnit

open class LuncBuildTransaction(
    override val walletApplication: AbsWalletApplication
) : AtomBuildTransaction(walletApplication) {

    override val feeCalculator: FeeCalculator
        get() = LuncFeeCalculator(walletApplication)


    private class LuncFeeCalculator(private val walletApplication: AbsWalletApplication) :
        AtomFeeCalculator(walletApplication) {

        // Keyed by currency; an entry expires three hours after it is written, so the rate is
        // fetched again after that.
        private val luncTaxCache: Cache<String, String> = Caffeine.newBuilder()
            .expireAfterWrite(3, TimeUnit.HOURS)
            .build<String, String>()

        override suspend fun calculateFee(transaction: Transaction): BigDecimal {
            //费用 = 天然gas的费用 + 销毁费（转账金额的 taxRate%）
            val gas = getExtraFee(transaction, true)
            // Uses the transaction's own accuracy when set, otherwise looks up the currency's
            // decimals; a negative result is rejected just below.
            val decimals =
                if (transaction.accuracy != null) transaction.accuracy!!  else CurrencyUtils.getCurrencyDecimal(
                    transaction.currency!!,
                    walletApplication.deviceId!!,
                    transaction.flag
                )
            if (decimals < 0) {
                throw Exception("获取" + transaction.currency + " decimals失败")
            }
            // In debug builds the tax is zero, so the fee is only the gas part.
            val taxFee: BigDecimal = if (walletApplication.isDebug) BigDecimal.ZERO else {
                val taxRate = getTaxRate(transaction)
                // A rate that does not parse as a number is rejected before any arithmetic.
                if (taxRate.toBigDecimalOrNull() == null) {
                    throw NullPointerException("LUNC taxRate 不能为空")
                }
                // The quotient is exact, never rounded, before the rate applies: 250.00 / 100
                // gives 2.50, and a rate of 0.5 then gives a tax of 1.250.
                transaction.amountDecimal.divide(BigDecimal("100"))
                    .multiply(taxRate.toBigDecimal())
            }
            // feeDecimal is scaled down by 10^decimals and multiplied by gas: a fee of 28 with 6
            // decimals and gas 200000 gives 0.000028 × 200000 = 5.6.
            val atomFee =
                transaction.feeDecimal
                    .divide(BigDecimal.TEN.pow(decimals))
                    .multiply(BigDecimal(gas))
            return atomFee.add(taxFee)
        }

        private suspend fun getTaxRate(transaction: Transaction): String {
            val currency = transaction.currency!!
            val taxRate = luncTaxCache.getIfPresent(currency)
            // On a miss or an empty value the rate is requested; a failed request leaves the cache
            // untouched.
            if (taxRate.isNullOrEmpty()) {
                val result = ApiService.rpc.getLuncTax(Params(Any()))
                if (result.success) {
                    luncTaxCache.put(currency, result.data)
                }
            }
            // Reads the cache again so a freshly stored rate is returned; if nothing was stored,
            // the call throws.
            return luncTaxCache.getIfPresent(currency)
                ?: throw Exception(transaction.recordId + " 获取" + transaction.currency + " tax失败" )
        }

    }
}
