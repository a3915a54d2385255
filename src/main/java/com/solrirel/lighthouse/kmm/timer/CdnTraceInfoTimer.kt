/*
 * Fetches CDN trace info on a background coroutine and saves any result into the store. The init
 * block calls fetch right away, so the first request is sent when the object is built.
 */
package com.solrirel.lighthouse.kmm.timer

import com.solrirel.lighthouse.kmm.Store
import com.solrirel.lighthouse.kmm.interfaces.IFetchTimer
import com.solrirel.lighthouse.kmm.network.CdnTraceInfoService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CdnTraceInfoTimer(private val service: CdnTraceInfoService?, private val store: Store?, interval: Int) :
    IFetchTimer(interval) {
    override fun fetch() {
        CoroutineScope(Dispatchers.Default).launch {
            // If the service, the store or the result is null, the update is skipped.
            service?.execute()?.let {
                store?.setCdnTraceInfo(it)
            }
        }
    }

    init {
        fetch()
    }
}
