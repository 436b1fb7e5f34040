package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.FlowCollector

/**
 * Catch handler that reports a failure with code -1.
 */
class FailureHandler7(
    private val onFailed: (Int) -> Unit,
) {
    /**
     * Every exception collapses to code -1; its details are not kept.
     */
    suspend operator fun invoke(collector: FlowCollector<Any?>, e: Throwable) {
        onFailed(-1)
    }
}
