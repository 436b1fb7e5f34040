/*
 * Forwards true only when the incoming value is true and submitFinishStatus(callback) returns
 * true; with false input, && skips submitFinishStatus, and nothing is emitted.
 */
package com.dortara.common.services

import kotlinx.coroutines.flow.FlowCollector

@Suppress("NOTHING_TO_INLINE")
internal inline fun restoreFromStartTransform7Collector(
    collector: FlowCollector<Boolean>,
    service: AbsWalletRestoreService,
    noinline callback: (WalletRestoreStep) -> Unit,
): FlowCollector<Boolean> = object : FlowCollector<Boolean> {
    override suspend fun emit(it: Boolean) {
        if (it && service.submitFinishStatus(callback)) collector.emit(true)
    }
}
