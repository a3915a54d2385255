/*
 * Base for periodic fetchers. Unlike the event queue, no timer runs until setTimer is called, and
 * each call cancels any previous timer before starting one that invokes fetch.
 */
package com.solrirel.lighthouse.kmm.interfaces

import com.solrirel.lighthouse.kmm.util.Timer

internal abstract class IFetchTimer(private var fetchTimeInterval: Int) {
    private var timer: Timer? = null

    fun setTimer() {
        clearTimer()

        timer = Timer("${this::class}-Timer", fetchTimeInterval) {
            fetch()
        }
        timer!!.start()
    }

    abstract fun fetch()

    fun clearTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    fun destroy() {
        clearTimer()
    }
}
