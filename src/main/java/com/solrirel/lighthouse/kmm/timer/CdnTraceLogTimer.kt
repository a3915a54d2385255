/*
 * Sends a CDN trace log once the client IP is known. The IP is read from the shared store, which
 * is filled by the trace-info fetch. Unlike the info timer, init only calls setTimer and does not
 * fetch at once. Each run does nothing until the IP is present.
 */
package com.solrirel.lighthouse.kmm.timer

import com.solrirel.lighthouse.kmm.Store
import com.solrirel.lighthouse.kmm.interfaces.IFetchTimer
import com.solrirel.lighthouse.kmm.network.CdnTraceLogService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CdnTraceLogTimer(private val service: CdnTraceLogService?, private val store: Store?, interval: Int) :
    IFetchTimer(interval) {
    override fun fetch() {
        CoroutineScope(Dispatchers.Default).launch {
            // Only send the log once the client IP is known, then stop the timer
            store?.cdnTraceInfo?.ip?.let {
                service?.setClientIp(store.cdnTraceInfo?.ip)
                // The result of execute is ignored, so clearTimer runs whether or not the send
                // worked.
                service?.execute()
                clearTimer()
            }
        }
    }


    init {
        setTimer()
    }
}
