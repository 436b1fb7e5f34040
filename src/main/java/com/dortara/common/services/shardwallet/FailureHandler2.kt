package com.dortara.common.services.shardwallet

import com.dortara.common.net.ResultGetDataToSign
import kotlinx.coroutines.flow.FlowCollector

/**
 * Catch handler that reports a failure with code -1.
 */
class FailureHandler2(
    private val onFailed: (Int) -> Unit,
) {
    suspend operator fun invoke(collector: FlowCollector<ResultGetDataToSign?>, e: Throwable) {
        // The throwable is dropped, so every exception reports as code -1.
        onFailed(-1)
    }
}
