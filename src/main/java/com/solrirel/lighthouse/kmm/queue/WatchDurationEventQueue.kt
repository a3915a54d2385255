/*
 * Turns queued watch-duration events into a payload carrying cumulative watch time and posts it as
 * JSON to the event service. flush() checks the player data source and skips an empty queue.
 * Otherwise a main-dispatcher coroutine adds the batch to a running total kept for the life of
 * this queue, then clears the queue. An IO coroutine then sends the payload with a client opened
 * and closed for that one request.
 */
package com.solrirel.lighthouse.kmm.queue

import com.solrirel.lighthouse.kmm.factory.WatchDurationEventPayloadFactory
import com.solrirel.lighthouse.kmm.interfaces.IEventQueue
import com.solrirel.lighthouse.kmm.interfaces.IPlayerDataSource
import com.solrirel.lighthouse.kmm.model.WatchDurationEvent
import com.solrirel.lighthouse.kmm.model.WatchDurationEventPayload
import com.solrirel.lighthouse.kmm.network.EventService
import com.solrirel.lighthouse.kmm.util.HttpClientUtil
import com.solrirel.lighthouse.kmm.util.Logger
import com.solrirel.lighthouse.kmm.validator.PlayerDataSourceValidator
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.ArrayList

internal class WatchDurationEventQueue(
    private val playerDataSource: IPlayerDataSource,
    private val eventService: EventService?,
    private val eventPayloadFactory: WatchDurationEventPayloadFactory?,
    maxInterval: Int
) : IEventQueue<WatchDurationEvent, WatchDurationEventPayload>(maxInterval) {

    // Running total of watch duration over all generated payloads
    private var sumWatchDuration = 0

    /**
     * The payload carries the total across every batch generated since this queue was created, not
     * this batch alone: batches of 30 and 20 yield payloads of 30 and then 50.
     */
    override fun generateRequestPayload(events: ArrayList<WatchDurationEvent>): WatchDurationEventPayload? {
        // Summed here, before flush() calls clear(), because the events come from the live queue
        // list rather than a copy.
        val watchDuration = events.sumOf { it.watchDuration }

        // Add this batch to the running total
        sumWatchDuration += watchDuration

        // Only the running total reaches the factory; the individual events are not passed on.
        return eventPayloadFactory?.createWatchDurationEventPayload(sumWatchDuration)
    }

    override fun flush() {
        try {
            // A validation failure returns before any payload is generated, so the total is
            // unchanged and the events stay queued.
            PlayerDataSourceValidator.validate(playerDataSource)
        } catch (throwable: Exception) {
            Logger.e(
                throwable,
                "Failed to send watch duration event data, missing required field in PlayerDataSource"
            )
            return
        }

        if (events.isEmpty()) {
            Logger.i("Watch duration event queue size = 0, skipped")
            return
        }

        Logger.i("Flush watch duration event queue size =  ${events.size}")

        // Build the payload, clear the queue and send it asynchronously
        CoroutineScope(Dispatchers.Main).launch {
            // Note: Queue size must be more than 0 here
            val body = generateRequestPayload(events) ?: return@launch
            // Safe to clear now, since the batch has already been folded into the running total.
            clear()
            launch(Dispatchers.IO) {
                // With no service, the batch is cleared and counted in the total but nothing is
                // sent.
                val service = eventService ?: return@launch
                val client =
                    HttpClientUtil.getHttpClient(
                        service.config.clientUA,
                        debug = service.config.debug
                    )
                // use closes this per-request client whether the post finishes or throws.
                client.use {
                    try {
                        client.post(service.url) {
                            contentType(ContentType.Application.Json)
                            setBody(body)
                        }
                    } catch (e: Exception) {
                        // Request errors are only logged; the batch stays counted in the running
                        // total and is not put back in the queue.
                        Logger.e(e, "EventService - Failed to request")
                    }
                }
            }
        }
    }
}
