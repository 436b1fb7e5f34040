/*
 * Replays local transactions onto the mutable netUnspend list, dropping each one's stored used
 * entries and then applying its decoded hex.
 */
package com.dortara.common.services.transaction

import com.dortara.common.db.Transaction
import com.dortara.common.db.Unspend
import com.google.gson.Gson

/** Removes the unspents used by local transactions and applies their decoded inputs. */
internal suspend fun mergeLocalUsedUnspents(
    uncheckedTransaction: List<Transaction>,
    netUnspend: MutableList<Unspend>,
    service: UnspentService,
    currency: String,
    address: String
) {
    // Oldest first, so a later transaction's removals see entries an earlier one added.
    uncheckedTransaction.sortedBy { it.transactionTime }.forEach { transaction ->
        val used =
            Gson().fromJson<List<Unspend>>(transaction.extraData, MergeLocalUsedType().type)!!
        netUnspend.removeAll(used)
        transaction.hexStr?.let {
            val decode = service.getDecodedInputs(currency, it, address)
            netUnspend.addAll(decode.first)
            // Runs after addAll, so an entry in both decoded lists ends up removed.
            netUnspend.removeAll(mergeUnspentMatcher(decode))
        }
    }
}
