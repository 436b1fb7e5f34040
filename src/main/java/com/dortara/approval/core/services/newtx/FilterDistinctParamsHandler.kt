/*
 * Deduplicates a batch by target address and amount, and forwards each address group to the next
 * handler in a separate call.
 */
package com.dortara.approval.core.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.services.newtx.TransactionHandler
import java.math.BigDecimal

class FilterDistinctParamsHandler(walletApplication: AbsWalletApplication) : TransactionHandler(
    walletApplication
) {
    // Per target address, keeps only the first transaction of each amount and passes each group on.
    override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
        // Groups keep first-seen order: A:5, A:5, A:7, B:5 yields a call for A with 5 and 7, then
        // a call for B with 5.
        transactions
            .groupBy { it.targetAddress }
            .entries.forEach {
                val transes = mutableListOf<Transaction>()
                // BigDecimal equality counts scale, so 1.0 and 1.00 both pass.
                val amountSet = HashSet<BigDecimal>()
                it.value.forEach { trans ->
                    if (amountSet.add(trans.amountDecimal)) {
                        transes.add(trans)
                    }
                }
                nextHandler?.handleTx(currency, transes)
            }
    }
}
