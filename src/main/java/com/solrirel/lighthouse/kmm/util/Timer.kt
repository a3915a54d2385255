/*
 * Runs an action again and again on the Android main looper, once every interval milliseconds,
 * until it is cancelled. A non-null handler means the timer is running. start creates the handler
 * on first use.
 */
package com.solrirel.lighthouse.kmm.util

import android.os.Handler
import android.os.Looper

class Timer(val name: String? = null, val interval: Long, private var action: () -> Unit) {
    private var handler: Handler? = null
    private val runnable = Runnable { this.onTimeout() }

    fun cancel() {
        handler?.removeCallbacks(runnable)
        handler = null
    }

    fun isRunning(): Boolean {
        return (this.handler != null)
    }

    fun onTimeout() {
        // The action runs before the next call is scheduled. If the action calls cancel, the
        // handler becomes null and no next run is posted.
        action()
        this.handler?.removeCallbacks(runnable)
        this.handler?.postDelayed(runnable, interval)
    }

    fun start() {
        if (this.isRunning()) {
            // On a restart the pending callback is removed, so the countdown starts again from
            // now.
            this.handler?.removeCallbacks(runnable)
        } else {
            this.handler = Handler(Looper.getMainLooper())
        }
        this.handler?.postDelayed(runnable, interval)
    }
}
