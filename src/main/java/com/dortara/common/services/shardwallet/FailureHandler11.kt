package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.FlowCollector

/**
 * Catch handler that reports a failure with code -1.
 */
class FailureHandler11(
    private val onFailed: (Int) -> Unit,
) {
    /**
     * The exception is discarded, so failures are reported only as -1.
     */
    suspend operator fun invoke(collector: FlowCollector<Any?>, e: Throwable) {
        onFailed(-1)
    }
}
