/*
 * Base for batching queues. Events collect in a list, and a timer started by the constructor calls
 * the subclass's flush after maxInterval. Subclasses turn the buffered list into a request
 * payload. clear empties the buffer but leaves the timer running, while destroy stops the timer
 * but keeps the events.
 */
package com.solrirel.lighthouse.kmm.interfaces

import com.solrirel.lighthouse.kmm.util.Timer

import logging.Logger

internal abstract class IEventQueue<T, U>(maxInterval: Int) {
    private var timer: Timer? = null
    val events = arrayListOf<T>()

    init {
        setFlushTimer(maxInterval)
    }

    open fun push(event: T?) {
        if (event == null) return
        events.add(event)
    }

    fun size(): Int {
        return events.count()
    }

    abstract fun generateRequestPayload(events: ArrayList<T>) : U

    abstract fun flush()

    fun clear() {
        events.clear()
    }

    fun destroy() {
        Logger.log("Destroy event queue")
        clearFlushTimer()
    }

    fun clearFlushTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    fun setFlushTimer(maxInterval: Int) {
        // The old timer is cancelled first, so calling this again replaces the running timer
        // instead of leaving two timers that both flush.
        clearFlushTimer()

        timer = Timer("${this::class}-Timer", maxInterval) {
            flush()
        }
        timer!!.start()
    }
}
