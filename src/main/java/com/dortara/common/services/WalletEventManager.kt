/*
 * Routes wallet events to observers registered per event type; each registration wraps its
 * callback and limits in an EventNotifier held in a concurrent queue under that type. newEvent
 * passes an event to every notifier of its type, and the exception overload first maps network
 * failures to an event type.
 */
package com.dortara.common.services

import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeoutException

object WalletEventManager {
    private val notifiers = ConcurrentHashMap<WalletEventType, ConcurrentLinkedQueue<EventNotifier>>()

    fun registerObserver(
        type: WalletEventType,
        eventThreshold: Int = 100,
        timeWindowMillis: Long = 15 * 60 * 1000L,
        resetTimeMillis: Long = 30 * 60 * 1000L,
        notifyObserver: (List<WalletEvent>) -> Unit
    ) {
        val notifier = EventNotifier(eventThreshold, timeWindowMillis, resetTimeMillis, notifyObserver)
        notifiers.computeIfAbsent(type) { ConcurrentLinkedQueue<EventNotifier>() }.add(notifier)
    }
    fun removeNotifier(type: WalletEventType): ConcurrentLinkedQueue<EventNotifier>? {
        return notifiers.remove(type)
    }
    fun newEvent(event: WalletEvent) {
        notifiers[event.type]?.forEach { notifier ->
            notifier.addEvent(event)
        }
    }

    /**
     * UnknownHostException is a subclass of IOException, so it must be tested before the
     * IOException branch or DNS failures would be reported as NET_CONNECTION; other throwables
     * raise no event.
     */
    fun newEvent(exception: Throwable) {
        if (exception is TimeoutException || exception is ConnectException) {
            newEvent(WalletEvent(WalletEventType.NET_CONNECTION))
        } else if (exception is UnknownHostException) {
            newEvent(WalletEvent(WalletEventType.NET_DNS))
        } else if (exception is IOException) {
            newEvent(WalletEvent(WalletEventType.NET_CONNECTION))
        }
    }
}
