/*
 * Computes an available balance for each group of outgoing transactions and passes the group on
 * only when that balance is non-null. doWork sends NFT currencies to a check keyed by flag and
 * tokenId, and all other currencies to a check keyed by flag. For each group, the locked amount is
 * the sum of the unchecked records. The balance comes from BalanceCache, and the group either goes
 * to nextHandler or is logged with code "3". updateErrorLog clears the cached balance first.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.linfo
import com.dortara.common.utils.bip44.GoCoinHelper
import java.math.BigDecimal
import java.sql.SQLException

open class CalculateAvailableBalanceHandler(walletApplication: AbsWalletApplication) :
    TransactionHandler(walletApplication) {
    @Throws(InterruptedException::class, SQLException::class)
    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        if (GoCoinHelper.isNft(currency)) {
            checkAvailableNftBalance(currency, transactions)
        } else {
            checkAvailableBalance(currency, transactions)
        }
    }

    private suspend fun checkAvailableBalance(currency: String, transactions: Collection<Transaction>) {
        // A null flag is replaced by the currency at the next line. The address is read from the
        // group's first transaction, so one source address per group is assumed.
        val groupByFlag = transactions.groupBy { it.flag }
        for (entry in groupByFlag) {
            val flag = entry.key ?: currency
            val address = entry.value[0].sourceAddress!!
            val lockedAmount0 = getLockedAmount(address, currency, flag)
            val balance = BalanceCache.getInstance(currency)
                .getBalance(currency, address, flag, walletApplication)
            if (balance == null) {
                linfo(TAG, "$currency flag=$flag address=$address 获取余额失败")
                updateErrorLog("3", *entry.value.toTypedArray())
                continue
            }
            // accelerated transactions are taken from this flag's group only
            val list = entry.value.filter { it.accelerate }
            var acceleratedAmount = BigDecimal.valueOf(0L)
            list.forEach {
                acceleratedAmount = acceleratedAmount.add(it.amountDecimal)
            }
            val lockedAmount = lockedAmount0.subtract(acceleratedAmount)
            // A null result is handled like a failed balance fetch: the whole group is written to
            // the error log.
            val availableBalance = BalanceCache.getInstance(currency).minus(address, flag, lockedAmount)
            linfo(TAG, "$address $currency $flag balance=$balance lockedAmount=$lockedAmount availableBalance=$availableBalance")
            if (availableBalance != null) {
                val handler = nextHandler
                // When there is no next handler, the group is neither forwarded nor logged.
                if (handler != null) {
                    handler.handleTx(currency, entry.value)
                    continue
                }
            } else {
                updateErrorLog("3", *entry.value.toTypedArray())
                continue
            }
        }
    }

    private suspend fun checkAvailableNftBalance(currency: String, transactions: Collection<Transaction>) {
        // Groups by the pair of flag and tokenId. Both parts are asserted non-null below, so a
        // transaction missing either one throws.
        val groupByFlag = transactions.groupBy { it.flag to it.tokenId }
        for (entry in groupByFlag) {
            val flag = entry.key.first!!
            val tokenId = entry.key.second!!
            val address = entry.value[0].sourceAddress!!
            val lockedAmount = getLockedAmount(address, currency, flag)
            val balance = BalanceCache.getInstance(currency)
                .getNftBalance(currency, address, flag, tokenId)
            if (balance == null) {
                linfo(TAG, "$currency flag=$flag address=$address 获取余额失败")
                updateErrorLog("3", *entry.value.toTypedArray())
                continue
            }
            // The NFT balance is not in the coin balances that BalanceCache.minus reads.
            val availableBalance = balance.toBigDecimalOrNull()?.subtract(lockedAmount)
            linfo(TAG, "$address $currency $flag balance=$balance lockedAmount=$lockedAmount availableBalance=$availableBalance")
            if (availableBalance != null) {
                val handler = nextHandler
                if (handler != null) {
                    handler.handleTx(currency, entry.value)
                    continue
                }
            } else {
                updateErrorLog("3", *entry.value.toTypedArray())
                continue
            }
        }
    }

    /**
     * Returns zero when the record service reports no unchecked transactions for this address,
     * currency and flag.
     */
    private fun getLockedAmount(address: String, currency: String, flag: String): BigDecimal {
        var lockedAmount = BigDecimal.valueOf(0L)
        walletApplication.recordService
            .getUncheckedTransaction(currency, address, flag)
            .forEach { transaction ->
                lockedAmount = lockedAmount.add(transaction.amountDecimal)
            }
        return lockedAmount
    }

    override fun updateErrorLog(log: String, vararg transactions: Transaction) {
        // Keys on address, currency and flag, so each distinct balance cache entry is cleared only
        // once, even when several transactions share it.
        val set = hashSetOf<Pair<Pair<String?, String?>, String?>>()
        val deleteList = mutableListOf<Transaction>()
        transactions.forEach {
            val p = Pair(it.sourceAddress to it.currency, it.flag)
            if (set.add(p)) {
                // 更新后-> 重新获取
                deleteList.add(it)
            }
        }
        deleteList.forEach {
            val currency = it.currency!!
            BalanceCache.getInstance(currency).clearBalance(it.sourceAddress!!, it.flag)
        }
        // The cache is cleared before delegating, so the next balance request for these keys has
        // to fetch again.
        super.updateErrorLog(log, *transactions)
    }
}
