/*
 * Tracks a device lock with a 30-second countdown. startCountDown schedules lockDevice on a single
 * background thread. lockDevice marks the state locked and hands a true event to lockChannel,
 * while unlock and cancelCountDown post false to lockLiveData on the main thread. isDeviceLock
 * also reports locked once a countdown exists and 30 seconds have passed since the last unlock,
 * even before the scheduled lock has run.
 */
package com.dortara.wallet.collect.lib.common

import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import com.dortara.common.utils.CoroutineUtils
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

object LockUtils {
    private const val LOCK_TIME = 30
    const val MAX_ERROR_TIME = 5
    private val countDownScheduledExecutorService: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor()
    private var countdownSchedule: ScheduledFuture<*>? = null
    var isLocked = false
    val lockLiveData = MutableLiveData<Boolean>()
    private var lastUnlockTime = SystemClock.elapsedRealtime()

    val lockChannel = Channel<Boolean>(Channel.RENDEZVOUS) {}
    var networkChangedLock = false

    fun lockDevice(networkChanged: Boolean = false) {
        // A countdown lock passes false, clearing any earlier network flag.
        this.networkChangedLock = networkChanged
        this.isLocked = true
        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            // The channel is rendezvous, so this coroutine suspends until a receiver takes the
            // value. An unlock before this coroutine runs makes the event stale: it is not sent.
            if (!isLocked) return@launch
            lockChannel.send(true)
        }
    }

    fun unlock() {
        this.isLocked = false
        this.lastUnlockTime = SystemClock.elapsedRealtime()
        CoroutineScope(Dispatchers.Main).launch {
            lockLiveData.value = false
        }
    }

    /**
     * For example, after an unlock at 100000 ms elapsed, a query at 130000 ms with a countdown set
     * gives 30000 >= 30000, so this is true.
     */
    fun isDeviceLock() = isLocked || (SystemClock.elapsedRealtime() - lastUnlockTime >= (LOCK_TIME * 1000) && countdownSchedule != null)

    fun cancelCountDown() {
        CoroutineScope(Dispatchers.Main).launch {
            lockLiveData.value = false
        }
        countdownSchedule?.cancel(true)
        countdownSchedule = null
    }

    fun startCountDown() {
        // The future is not cleared when it fires, so a new countdown starts only after
        // cancelCountDown.
        if (countdownSchedule != null) return
        countdownSchedule = countDownScheduledExecutorService.schedule({
            lockDevice()
        }, LOCK_TIME.toLong(), TimeUnit.SECONDS)
    }

    fun clearNetworkChangedStatus() {
        this.networkChangedLock = false
    }
}
