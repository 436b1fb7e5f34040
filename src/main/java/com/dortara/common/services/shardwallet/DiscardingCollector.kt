package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that ignores every value it receives.
 * Collecting into this runs upstream only for its side effects. Every value is dropped.
 */
internal object DiscardingCollector : FlowCollector<Any?> {
    /**
     * Lets a flow run for its side effects while dropping values.
     */
    override suspend fun emit(value: Any?) {
        // Values are ignored
    }
}
