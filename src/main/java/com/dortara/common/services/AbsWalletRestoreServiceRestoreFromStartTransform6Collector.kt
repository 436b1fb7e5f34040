/*
 * Ignores the incoming value, calls restoreWalletData(callback) and forwards true only when it
 * returns exactly true; any other result emits nothing, so later stages get no value.
 */
package com.dortara.common.services

import kotlinx.coroutines.flow.FlowCollector

@Suppress("NOTHING_TO_INLINE")
internal inline fun restoreFromStartTransform6Collector(
    collector: FlowCollector<Boolean>,
    service: AbsWalletRestoreService,
    noinline callback: (WalletRestoreStep) -> Unit,
): FlowCollector<Boolean> = object : FlowCollector<Boolean> {
    override suspend fun emit(it: Boolean) {
        if (service.restoreWalletData(callback) == true) collector.emit(true)
    }
}
