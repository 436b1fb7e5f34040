/*
 * Fetches the wallet addresses the server holds for the locally stored device UUID and turns each
 * entry into an Address. It hands the list to the address service and then emits true. The
 * incoming boolean is ignored.
 */
package com.dortara.common.services

import com.dortara.common.db.Address
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetSupportCurrency

import kotlinx.coroutines.flow.FlowCollector

class AbsWalletRestoreServiceRestoreFromStartTransform5Collector(
    private val collector: FlowCollector<Boolean>,
    private val service: AbsWalletRestoreService
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // Throws a NullPointerException if localConfig or its deviceUuid is null, which ends
        // collection.
        val deviceUuid =
            service.absWalletApplication.localConfigService.localConfig?.deviceUuid!!
        val result = ApiService.rpc.getServerWalletAddresses(
            Params(
                ParamsGetSupportCurrency(deviceUuid)
            )
        )
        // An unsuccessful response emits nothing, so no value reaches downstream and no restore
        // step is updated.
        if (result.success) {
            val addresses = result.data.map {
                Address().apply {
                    address = it.address
                    currency = it.currency
                    addressIndex = it.addrIndex
                }
            }
            service.absWalletApplication.addressService.mapCurrencies(addresses)
            collector.emit(true)
        }
    }

}
