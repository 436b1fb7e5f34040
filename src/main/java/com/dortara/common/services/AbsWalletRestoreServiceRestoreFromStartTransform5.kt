/*
 * Returns a cold flow that, when collected, feeds each upstream Boolean to the Transform5
 * collector bound to service.
 */
package com.dortara.common.services

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@Suppress("NOTHING_TO_INLINE")
internal inline fun restoreFromStartTransform5(
    flow: Flow<Boolean>,
    service: AbsWalletRestoreService,
): Flow<Boolean> = flow {
    flow.collect(AbsWalletRestoreServiceRestoreFromStartTransform5Collector(this, service))
}
