/*
 * Batches wallet events and calls notifyObserver when eventThreshold events have arrived or when
 * an event comes at least timeWindowMillis after the previous one. Only the newest event is kept,
 * so the observer gets a one-element list. addEvent and a delayed reset coroutine share the count,
 * the pending event and lastEventTime under the instance lock. When no notification fires, the
 * coroutine clears pending state if nothing arrives for resetTimeMillis.
 */
package com.dortara.common.services

import com.dortara.common.lprint
import com.dortara.common.utils.CoroutineUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EventNotifier(
    private val eventThreshold: Int,
    private val timeWindowMillis: Long,
    private val resetTimeMillis: Long,
    private val notifyObserver: (List<WalletEvent>) -> Unit
) {
    private var eventCount = 0
    private var events: WalletEvent? = null
    private var resetJob: Job? = null
    private var lastEventTime = System.currentTimeMillis()
    private val currentTime: Long get() = System.currentTimeMillis()
    @Synchronized
    fun addEvent(event: WalletEvent) {
        events=event
        eventCount++
        lprint("EventNotifier      addEvent ${event.type} ")
        // Check if conditions for notification are met
        val hitEventSize = eventCount >= eventThreshold
        if (hitEventSize){
            lprint("EventNotifier      EventNotifier-hit event size ")
        }

        val hitWindowTime = currentTime - lastEventTime >= timeWindowMillis
        if (hitWindowTime){
            lprint("EventNotifier      EventNotifier-hitWindowTime ")

        }
        // Reads as hitEventSize || (hitWindowTime && eventCount > 0). With threshold 3 and window
        // 1000, events at 0, 100 and 200 ms notify on the third.
        if ((hitEventSize || hitWindowTime && eventCount >0) && events!=null) {
             notifyObserver(listOf(events!!))
             events=null
            eventCount = 0 // Reset count after notification
        } else {
            startResetTimer()
        }
        resetLastEventTime()
    }

    private fun resetLastEventTime() {
        lastEventTime = System.currentTimeMillis()
    }
    private fun startResetTimer() {
        resetJob?.cancel()
        // Cancelling first leaves only the newest timer alive.
        resetJob = CoroutineScope(CoroutineUtils.DISPATCHER_OTHER_IO).launch {
            delay(resetTimeMillis)

            // Reset count and events if no events occur within the reset window
            synchronized(this@EventNotifier) {
                if (System.currentTimeMillis() - lastEventTime >= resetTimeMillis) {
                    eventCount = 0
                    events=null
                }
            }
        }
    }

}
