/*
 * Maps each wallet result from the source flow to its first address whose currency is exactly ETH.
 * Restore step index 1 is first set to WORKING and reported; if no such address exists, the step
 * is set to ERROR with a message and nothing is emitted for that result.
 */
package com.dortara.common.services

import com.dortara.common.lwarn
import com.dortara.common.db.Address
import com.dortara.common.utils.WalletResult

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class RestoreFromStartEthAddressFlow(
    private val source: Flow<WalletResult>,
    private val callback: (WalletRestoreStep) -> Unit,
    private val service: AbsWalletRestoreService
) {
    fun flow(): Flow<Address> {
        return flow {
            source.collect { result ->
                val step1 = service.restoreSteps[1]
                // WORKING is reported for every result, so a result without ETH sends the callback
                // two updates.
                step1.status = WalletRestoreStep.WORKING
                callback(step1)
                // Matching is case-sensitive, only the first of several ETH entries is used, and
                // an empty list counts as not found.
                val ethAddress = result.addressList.firstOrNull { it.currency == "ETH" }
                if (ethAddress == null) {
                    lwarn("WALLET-RECOVERY", "未找到ETH地址")
                    val step = service.restoreSteps[1]
                    step.status = WalletRestoreStep.ERROR
                    step.msg = "未找到ETH地址"
                    callback(step)
                } else {
                    this.emit(ethAddress)
                }
            }
        }
    }
}
