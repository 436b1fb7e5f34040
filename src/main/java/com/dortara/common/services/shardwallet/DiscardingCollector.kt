package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collecting into this runs upstream only for its side effects. Every value is dropped.
 */
internal object DiscardingCollector : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
    }
}
