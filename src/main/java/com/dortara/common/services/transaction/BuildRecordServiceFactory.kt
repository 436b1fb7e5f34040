/*
 * Hands out one SendRawTransactionService per main currency, keyed by the main currency of the
 * list's first entry. A later call with the same main currency gets the cached instance and its
 * recordService and currency arguments are not used.
 */
package com.dortara.common.services.transaction

import com.dortara.common.services.IRecordService
import com.dortara.common.utils.bip44.GoCoinHelper

object BuildRecordServiceFactory {
    private val broadcastServices = HashMap<String, SendRawTransactionService>()
    fun createAfterBuildService(
        recordService: IRecordService,
        currency: List<String>,
    ): SendRawTransactionService {
        // An empty currency list makes first() throw NoSuchElementException.
        val mainCurrency = GoCoinHelper.mapMainCurrency(currency.first())
        if (broadcastServices[mainCurrency] == null) {
            broadcastServices[mainCurrency] = SendRawTransactionService(recordService, currency)
        }
        return broadcastServices[mainCurrency]!!
    }
}
