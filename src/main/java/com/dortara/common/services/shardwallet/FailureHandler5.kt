package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.FlowCollector

/**
 * Catch handler that reports a failure with code -1.
 */
class FailureHandler5(
    private val onFailed: (Int) -> Unit,
) {
    /**
     * Callers get only code -1; the exception itself is ignored.
     */
    suspend operator fun invoke(collector: FlowCollector<Any?>, e: Throwable) {
        onFailed(-1)
    }
}
