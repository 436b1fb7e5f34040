/*
 * Checks that the sending address of a batch still has spendable fee balance before the batch
 * continues down the handler chain. It reads the fee-currency balance from BalanceCache. It then
 * adds up the fees locked by that address's unchecked transactions on all chains and subtracts
 * them through the cache. Only when both steps return a value does the whole batch go to
 * nextHandler. Otherwise every transaction gets error log "3", and the cached balances involved
 * are cleared so the next read starts fresh.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.linfo
import com.dortara.common.utils.bip44.GoCoinHelper
import java.math.BigDecimal

/**
 * 计算出手续费余额和已经锁住的手续费之差
 */
class CalculateAvailableFeeHandler(walletApplication: AbsWalletApplication, private val feeCalculator: FeeCalculator)
    : TransactionHandler(walletApplication) {
    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        // The whole batch uses the first transaction's source address, so an empty collection
        // throws here.
        val firstTx = transactions.toMutableList()[0]
        val address = firstTx.sourceAddress!!
        val flag = GoCoinHelper.mapMainCurrency(currency)
        // 获取手续费余额
        val feeBalance = BalanceCache.getInstance(currency).getBalance(flag, address, flag, walletApplication)
        if (feeBalance == null) {
            linfo(TAG, "$currency flag=$flag address=$address 获取余额失败")
            updateErrorLog("3", *transactions.toTypedArray())
            return
        }
        // 获取锁住的手续费
        val lockedFee = getLockedFee(address, currency)
        // 获取剩余的手续费
        val availableFeeBalance = BalanceCache.getInstance(currency).minus(address, flag, lockedFee)
        linfo(TAG, "$address $currency $flag feeBalance=$feeBalance lockedFee=$lockedFee availableFeeBalance=$availableFeeBalance")
        // A null result from the cache's subtraction counts as a failure, the same as a missing
        // balance.
        if (availableFeeBalance == null) {
            updateErrorLog("3", *transactions.toTypedArray())
            return
        }
        nextHandler?.handleTx(currency, transactions)
    }

    /**
     * 获取已锁住的手续费
     */
    private suspend fun getLockedFee(address: String, currency: String): BigDecimal {
        val list = walletApplication.recordService.getUncheckedTransactionAllChain(currency, address)
        // 按币种统计
        return list.groupBy { it.currency }.map {
            // 取该币种配置中的手续费计算方式
            val feeCalculator =
                GoCoinHelper.coinConfigurations.firstOrNull { param ->
                    param.currency == it.key
                }!!.transactionBuilder!!.feeCalculator
            // 计算已锁住的手续费
            var sum = BigDecimal.valueOf(0)
            it.value.forEach { transaction ->
                  sum += feeCalculator.calculateFee(transaction)
            }
            sum
        }.reduceOrNull { acc, next -> acc + next } ?: BigDecimal.ZERO
    }

    override fun updateErrorLog(log: String, vararg transactions: Transaction) {
        // Deduplicating on (address, currency, flag) clears each cache entry once, but every
        // transaction is still passed to super.
        val hashSet = HashSet<Pair<Pair<String?, String?>, String?>>()
        val txs =
            transactions.filter {
                hashSet.add(it.sourceAddress to it.currency to it.flag)
            }
        txs.forEach {
            BalanceCache.getInstance(it.currency!!).clearBalance(it.sourceAddress!!, it.flag)
        }
        super.updateErrorLog(log, *transactions)
    }
}
