package com.dortara.common.net.websocket

import java.util.concurrent.atomic.AtomicLong

/**
 * Ids for requests the device starts: the start time of the process followed by a counter, so
 * ids are unique within a run and do not repeat after a restart.
 */
class IdGenerator private constructor() {
    private val prefix = System.currentTimeMillis().toString()
    private val counter = AtomicLong()

    fun next(): String {
        return prefix + "-" + counter.incrementAndGet()
    }

    companion object {
        val instance: IdGenerator by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            IdGenerator()
        }
    }
}
