/*
 * Returns a cold flow that, when collected, passes each upstream Boolean to the collector that
 * restores wallet data and reports through callback.
 */
package com.dortara.common.services

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@Suppress("NOTHING_TO_INLINE")
internal inline fun restoreFromStartTransform6(
    flow: Flow<Boolean>,
    service: AbsWalletRestoreService,
    noinline callback: (WalletRestoreStep) -> Unit,
): Flow<Boolean> = flow {
    flow.collect(restoreFromStartTransform6Collector(this, service, callback))
}
