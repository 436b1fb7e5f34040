package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.FlowCollector

/**
 * Catch handler that reports a failure with code -1.
 */
class FailureHandler9(
    private val onFailed: (Int) -> Unit,
) {
    /**
     * Only code -1 is reported; the throwable goes unused here.
     */
    suspend operator fun invoke(collector: FlowCollector<Any?>, e: Throwable) {
        onFailed(-1)
    }
}
